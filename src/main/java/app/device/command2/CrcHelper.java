package app.device.command2;

/**
 * Check byte of the protocol-62 meter frames (DL/T 645 style: FE FE FE FE 68 ... CS 16): the low byte of
 * the sum of the bytes from the first 68 up to the check byte.
 */
public class CrcHelper {
    public static int computeCrc(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return sum & 0xFF;
    }
}
