/*
 * Always sends the same four-byte static packet; buildCommand marks each command paused and stores
 * packetType as retryLimit, except that the periodical id gets 65.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;

public class RawCommandBuilder extends StatusCommandBuilder {
    /**
     * One array is shared by every command built here.
     */
    private static byte[] rawPacket = new byte[4];

    static {
        rawPacket[0] = 0x55;
        rawPacket[1] = (byte) 0xff;
        rawPacket[2] = 0x41;
        rawPacket[3] = (byte) 0x95;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        return RawCommandBuilder.rawPacket;
    }

    @Override
    public app.device.command.CommandList.Command buildCommand(int commandId, int packetType) {
        synchronized (this.buffer) {
            byte[] frame = this.buildPacket(commandId, packetType);
            CommandList.Command command = new CommandList.Command();
            command.rawBytes = frame;
            command.commandId = commandId;
            command.paused = true;
            command.isSetCommand = false;
            command.retryLimit = packetType;
            // Periodical commands get retryLimit 65, whatever packetType was passed.
            if (commandId == R.id.command_periodical) {
                command.retryLimit = 65;
            }

            return command;
        }
    }
}
