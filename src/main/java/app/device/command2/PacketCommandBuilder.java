/*
 * Supplies fixed four-byte request packets chosen by packet type, and encodes variable frames with
 * a length, a type byte, a payload and a checksum. buildCommand pauses commands only for type
 * 0x53.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.util.ByteUtils;

public class PacketCommandBuilder extends StatusCommandBuilder {
    /**
     * These shared static arrays are returned as they are by buildPacket.
     */
    public static byte[] defaultPacket = new byte[]{0x55, (byte)0xff, 0x47, (byte)0x9b};
    public static byte[] kPacket = new byte[]{0x55, (byte)0xff, 0x4b, (byte)0x9f};
    public static byte[] lPacket = new byte[]{0x55, (byte)0xff, 0x4c, (byte)0xa0};
    public static byte[] iPacket = new byte[]{0x55, (byte)0xff, 0x49, (byte)0x9d};
    public static byte[] sPacket=new byte[]{0x55,(byte)0xff,0x53,(byte)0xa7};
    public static byte[] vPacket=new byte[]{0x55,(byte)0xff,0x56,(byte)0xaa};

    // frame layout: 0x55 0xff 0x54, 2-byte length, type, payload, checksum
    public static byte[] encodeFrame(int type, byte[] payload) {
        // The frame is built first without the checksum byte, so everything up to the end of the
        // payload is passed to checksumByte.
        byte[] frame = new byte[6 + payload.length];
        frame[0] = 0x55;
        frame[1] = (byte)0xff;
        frame[2] = 0x54;
        // The length counts the type byte plus the payload: a 2-byte payload stores 3.
        byte[] length = ByteUtils.shortToBytes(payload.length + 1);
        frame[3] = length[0];
        frame[4] = length[1];
        frame[5] = (byte)type;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        int checksum = checksumByte(frame);
        // The frame is copied into an array one byte longer to append the checksum: a 2-byte
        // payload yields 9 bytes, with the checksum at index 8.
        byte[] result = new byte[7 + payload.length];
        System.arraycopy(frame, 0, result, 0, 6 + payload.length);
        result[6 + payload.length] = (byte)checksum;
        return result;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        // Types 0x4c, 0x4b, 0x49 and 0x53 get their own packet; every other type falls back to
        // defaultPacket.
        if(packetType==0x4c){
            return lPacket;
        }else if(packetType==0x4b){
            return kPacket;
        }else if(packetType==0x49){
            return iPacket;
        }else if(packetType==0x53){
            return sPacket;
        }else {
            return defaultPacket;
        }
    }

    @Override
    public app.device.command.CommandList.Command buildCommand(int commandId, int packetType) {
        synchronized (this.buffer) {
            byte[] frame = this.buildPacket(commandId, packetType);
            app.device.command.CommandList.Command command = new app.device.command.CommandList.Command();
            command.rawBytes = frame;
            command.commandId = commandId;
            // Only type 0x53 starts paused.
            if (packetType == 0x53) {
                command.paused = true;
            }

            command.isSetCommand = false;
            command.retryLimit = packetType;
            return command;
        }
    }
}
