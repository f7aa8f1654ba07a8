package app.device.command2;

/**
 * Frames of protocol 37: 8 bytes `02 06 addr cmd v1 v0 00 crc8`, crc8 over the first 7 bytes (the CRC-8 of
 * BaseFrameBuilder.crc8, the one the replies `02 06 addr 00 .. crc8` are checked with).
 */
public class ChecksumHelper extends BaseFrameBuilder {
    public static final int HEAD = 0x02;
    public static final int LENGTH = 0x06;

    public static int computeCrc(byte[] bytes) {
        return crc8(bytes);
    }

    public static int calculateCrc(byte[] bytes) {
        return crc8(bytes);
    }

    /** The checksum of the AA..66 frames (protocol 14): the low byte of the sum of all body bytes (those between AA and the checksum). */
    public static int sumChecksum(byte[] body) {
        int sum = 0;
        for (byte b : body) {
            sum += b & 0xff;
        }
        return sum & 0xff;
    }

    /**
     * A frame to the bus address of this builder: command and a 16-bit value (the packet type). The full-state query
     * (command_query_auto) asks with command 00, the command of the status frame the unit answers.
     */
    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        byte[] frame = new byte[8];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) LENGTH;
        frame[2] = (byte) getAddress();
        frame[3] = (byte) (commandId == 2131297111 ? 0 : commandId);
        frame[4] = (byte) (packetType >> 8);
        frame[5] = (byte) packetType;
        frame[6] = 0;
        byte[] checked = new byte[7];
        System.arraycopy(frame, 0, checked, 0, 7);
        frame[7] = (byte) crc8(checked);
        return frame;
    }

    /**
     * Lock/temperature set frame of the protocol 37 panel: command 0x06 with the power mode code in the
     * high byte and the display's set temperature (primaryValue, whole degrees) in the low byte.
     */
    public app.device.command.CommandList.Command buildCommand(app.heatpump.StatusDisplay display, int modeCode) {
        if (display == null || display.primaryValue == Float.MIN_VALUE) {
            return null;
        }
        app.device.command.CommandList.Command command = buildCommand(0x06, ((modeCode & 0xff) << 8) | (Math.round(display.primaryValue) & 0xff));
        command.isSetCommand = true;
        command.retryLimit = -1;
        return command;
    }
}
