/*
 * Holds two fixed four-byte frames as shared static arrays, and a checksum that adds up every byte
 * of an array and keeps one byte of the total.
 */
package app.device.command2;

import app.util.ByteUtils;

public abstract class BasicCommandBuilder extends BaseCommandBuilder {
    public static byte[] statusFrame = new byte[]{(byte)0x55, (byte)0xFF, (byte)0x05, (byte)0x59};
    public static byte[] resetFrame = new byte[]{(byte)0x55, (byte)0xFF, (byte)0x0B, (byte)0x5F};
    public BasicCommandBuilder() {
        super();
    }

    /**
     * 帧头校验计算
     */
    public static int checksumByte(byte[] data) {


        int sum = 0;
        int length = data.length;
        int index = 0;
        while(index < length) {
            // Bytes are added as signed values, so 0x80 counts as -128; for {0x10, 0x20} the sum
            // is 0x30.
            sum += data[index];
            ++index;
        }
        return (int)(ByteUtils.shortToBytes(sum)[1] & 0xFF);
    }

}
