/*
 * Returns one constant ten-byte packet for every command id and packet type.
 */
package app.device.command2;

public class FixedCommandBuilder extends app.device.command2.BaseFrameBuilder {
    /**
     * Filled once by the static block; buildPacket hands out this same array on each call, so
     * changing its bytes changes every later packet.
     */
    private static byte[] fixedPacket = new byte[10];

    static {
        FixedCommandBuilder.fixedPacket[0] = 0x55;
        FixedCommandBuilder.fixedPacket[1] = (byte) 0xaa;
        FixedCommandBuilder.fixedPacket[2] = 0x03;
        FixedCommandBuilder.fixedPacket[3] = 0x0a;
        FixedCommandBuilder.fixedPacket[4] = 0x00;
        FixedCommandBuilder.fixedPacket[5] = (byte) 0xfe;
        FixedCommandBuilder.fixedPacket[6] = 0x00;
        FixedCommandBuilder.fixedPacket[7] = 0x00;
        FixedCommandBuilder.fixedPacket[8] = 0x00;
        FixedCommandBuilder.fixedPacket[9] = (byte) 0xff;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        return FixedCommandBuilder.fixedPacket;
    }
}
