/*
 * Turns a command id and parameter into a CommandList.Command whose raw bytes are the static
 * okFrame when the parameter is 1 and null otherwise. buildCommand calls buildPacket while holding
 * the buffer lock, stores the parameter as retryLimit and marks the command paused and not a set
 * command.
 */
package app.device.command2;

import app.device.command.CommandList;
import java.text.SimpleDateFormat;

public class DateCommandBuilder extends BasicCommandBuilder {
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
    public static byte[] okFrame = new byte[]{(byte)0x55, (byte)0xAA, (byte)0x01, (byte)0x00};
    public DateCommandBuilder() {
        super();
    }

    @Override
    public byte[] buildPacket(int commanId, int param) {

        // Any other param, 0 included, yields null, so buildCommand then makes a command with no
        // raw bytes; for 1 the caller gets the shared okFrame array itself.
        if (param == 0x01) {//ok
            return okFrame;
        }
        return null;
    }


    @Override
    public CommandList.Command buildCommand(int commanId, int param) {
        synchronized (buffer) {
            byte[] rawBytes = buildPacket(commanId, param);
            CommandList.Command command = new CommandList.Command();
            command.rawBytes = rawBytes;
            command.commandId = commanId;
            command.isSetCommand = false;
            command.retryLimit = param;
            command.paused = true;
            return command;
        }
    }
}
