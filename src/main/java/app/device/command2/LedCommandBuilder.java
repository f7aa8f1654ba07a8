/*
 * Chooses one of three fixed four-byte packets by packet type and wraps it in a command that
 * starts paused unless the type is 0x4f.
 */
package app.device.command2;

import app.device.command.CommandList;

public class LedCommandBuilder extends StatusCommandBuilder {
    /**
     * The public static arrays are returned directly, so their contents are shared by every
     * command built from them.
     */
    public static byte[] packet3 = new byte[]{0x55,(byte)0xff,0x03,(byte)0x57};

    public static byte[] packet79 = new byte[]{0x55,(byte)0xff,0x4f,(byte)0xa3};

    public static byte[] packet114 = new byte[]{0x55,(byte)0xff,0x72,(byte)0xc6};

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        // Types 0x03, 0x4f and 0x72 map to the three packets; any other type gives null rawBytes.
        if(packetType==0x03) {
            return packet3;
        }else if(packetType==0x4f){
            return packet79;
        }else if(packetType==0x72){
            return packet114;
        }
        return null;
    }

    @Override
    public CommandList.Command buildCommand(int commandId, int packetType) {
        synchronized(this.buffer) {
            byte[] frame = this.buildPacket(commandId, packetType);
            CommandList.Command command = new CommandList.Command();
            command.rawBytes = frame;
            command.commandId = commandId;
            // Commands start paused; only type 0x4f leaves them unpaused.
            command.paused = true;
            command.isSetCommand = false;
            command.retryLimit = packetType;
            if (packetType == 0x4f) {
                command.paused = false;
            }

            return command;
        }
    }
}
