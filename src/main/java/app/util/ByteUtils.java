/*
 * Static helpers that convert between bytes, integers and hex text for binary data. Multi-byte
 * values are written and read most significant byte first unless the method name says otherwise.
 * Each read masks bytes with 0xFF so negative Java bytes count as 0 to 255. Index-based reads do
 * no range checks of their own, so a startIndex too close to the array end throws
 * ArrayIndexOutOfBoundsException.
 */
package app.util;

/**
 * Purpose: Utility to manipulate and convert bytes
 *
 */
public class ByteUtils {

    /**
     * Always two lowercase digits: (byte) 0x05 gives "05" and (byte) -1 gives "ff".
     */
    public static String toHex(byte b) {
        StringBuilder sb = new StringBuilder();
        String str = Integer.toHexString(b & 0xFF);
        if (str.length() < 2) {
            sb.append(0);
        }

        sb.append(str);
        return sb.toString().trim();
    }

    public static int unsignedByte(byte b) {
        return b & 0xFF;
    }
    public static int unsignedByteAt(byte[] data, int i) {
        return data[i] & 0xFF;
    }
    /**
     * A null array returns the text "null bytes" and an empty array returns null; otherwise {0x0A,
     * (byte) 0xFF} with ":" gives "0a:ff".
     */
    public static String bytesToHex(byte[] bytes, String separator) {
        if (bytes == null) return "null bytes";
        StringBuilder sb = new StringBuilder();
        if (bytes.length <= 0) {
            return null;
        } else {
            for (int i = 0; i < bytes.length; i++) {
                String str = Integer.toHexString(bytes[i] & 0xFF);
                if (str.length() < 2) {
                    sb.append(0);
                }
                sb.append(str);
                if (i < bytes.length - 1 && separator != null && separator.length() > 0) {
                    sb.append(separator);
                }
            }
            // The separator goes only between bytes; none follows
            // the last byte.
            return sb.toString().trim();
        }
    }

    /**
     * Underscores and spaces are removed first, so "0A_FF" becomes {0x0A, (byte) 0xFF}; an odd
     * number of remaining digits or a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        str = str.replaceAll("[_ ]", "");
        byte[] bytes = null;
        int len = str.length(), count = len / 2;
        if (len % 2 > 0) {
            throw new NumberFormatException("For input string: \"" + str + "\"");
        } else {
            bytes = new byte[count];
            for (int i = 0, j = 0; j < count; i += 2, j++) {
                bytes[j] = (byte) Integer.parseInt(str.substring(i, i + 2), 16);
            }
        }
        return bytes;
    }

    public static int parseHexInt(String str) {
         return Integer.parseInt(str, 16);
     }

   public static int toSigned32(int n) {
        // check for the sign
        if (extractBit(n, 31) == 1) {
            n = ~n + 1;
            n = -n;
        }

        return n;
    }
    /**
     * Only the low 16 bits are read when bit 15 is set: 0xFFFF gives -1 and 0x8000 gives -32768;
     * with bit 15 clear, n comes back unchanged.
     */
    public static int toSigned16(int n) {
        // check for the sign
        if (extractBit(n, 15) == 1) {
            n = (short) (~n & 0x0000FFFF);
            n += 1;
            n = -n;
        }

        return n;
    }

    /**
     * {0x12, 0x34, 0x56, 0x78} gives 0x12345678; a first byte of 0x80 or more yields a negative
     * int.
     */
    public static int readInt(byte[] data, int startIndex) {
        return (
                ((data[startIndex]   & 0xFF) << 24) |
                        ((data[startIndex + 1] & 0xFF) << 16) |
                        ((data[startIndex + 2] & 0xFF) << 8)  |
                        ((data[startIndex + 3] & 0xFF) << 0));
    }

    /**
     * Shifts right by index then masks, so extractTwoBits(0b1100, 2) is 3; the four, five and one
     * bit variants follow the same pattern.
     */
    public static byte extractTwoBits(int data, int index) {
        return (byte)((data >> index) & 0x3);
    }

    public static byte extractFourBits(int data, int index) {
        return (byte)((data >> index) & 0xF);
    }

    public static byte extractFiveBits(int data, int index) {
        return (byte)((data >> index) & 0x1F);
    }
    public static byte extractBit(int data, int index) {
        return (byte)((data >> index) & 0x1);
    }

    /**
     * Keeps only the low 16 bits, high byte first: 0x1234 gives {0x12, 0x34}.
     */
    public static byte[] shortToBytes(int data) {
        byte buffer[] = new byte[2];
        buffer[0] = (byte) ((data >> 8) & 0xff);
        buffer[1] = (byte) (data & 0xff);
        return buffer;
    }

    /**
     * Pads to at least four digits, so 0xA gives "000a"; negative values give eight digits since
     * toHexString prints their two's complement form.
     */
    public static String toPaddedHex4(int n) {
        StringBuilder sb = new StringBuilder();
        String str = Integer.toHexString(n);
        if (str.length() < 2) {
            sb.append("000");
        } else if (str.length() < 3) {
            sb.append("00");
        }
        else if (str.length() < 4) {
            sb.append("0");
        }

        sb.append(str);
        return sb.toString();
    }

    public static byte[] intToBytes(int data) {
        byte buffer[] = new byte[4];
        buffer[0] = (byte) ((data >> 24) & 0xff);
        buffer[1] = (byte) ((data >> 16) & 0xff);
        buffer[2] = (byte) ((data >> 8) & 0xff);
        buffer[3] = (byte) (data & 0xff);
        return buffer;
    }

    /**
     * Pads to eight digits, so 0x1F gives "0000001f".
     */
    public static String toPaddedHex8(int n) {
        StringBuilder sb = new StringBuilder();
        String str = Integer.toHexString(n);
        if (str.length() < 2) {
            sb.append("0000000");
        }
        else if (str.length() < 3) {
            sb.append("000000");
        }
        else if (str.length() < 4) {
            sb.append("00000");
        }
        else if (str.length() < 5) {
            sb.append("0000");
        }
        else if (str.length() < 6) {
            sb.append("000");
        }
        else if (str.length() < 7) {
            sb.append("00");
        }
        else if (str.length() < 8) {
            sb.append("0");
        }

        sb.append(str);
        return sb.toString();
    }

    /**
     * Pads only single-digit results, so 0x5 gives "05" but 0x123 stays "123".
     */
    public static String toPaddedHex2(int n) {
        StringBuilder sb = new StringBuilder();
        String str = Integer.toHexString(n);
        if (str.length() < 2) {
            sb.append("0");
        }

        sb.append(str);
        return sb.toString();
    }

    /**
     * Writes the low 48 bits, high byte first; bits above 47 are dropped.
     */
    public static byte[] toBytes6(long data) {
        byte buffer[] = new byte[6];
        buffer[0] = (byte) ((data >> 40) & 0xff);
        buffer[1] = (byte) ((data >> 32) & 0xff);
        buffer[2] = (byte) ((data >> 24) & 0xff);
        buffer[3] = (byte) ((data >> 16) & 0xff);
        buffer[4] = (byte) ((data >> 8) & 0xff);
        buffer[5] = (byte) (data & 0xff);
        return buffer;
    }

    public static byte[] longToBytes(long data) {
        byte buffer[] = new byte[8];
        buffer[0] = (byte) ((data >> 56) & 0xff);
        buffer[1] = (byte) ((data >> 48) & 0xff);
        buffer[2] = (byte) ((data >> 40) & 0xff);
        buffer[3] = (byte) ((data >> 32) & 0xff);
        buffer[4] = (byte) ((data >> 24) & 0xff);
        buffer[5] = (byte) ((data >> 16) & 0xff);
        buffer[6] = (byte) ((data >> 8) & 0xff);
        buffer[7] = (byte) (data & 0xff);
        return buffer;
    }

    /**
     * Reads the second 16-bit word as the high half: {0x12, 0x34, 0x56, 0x78} gives 0x56781234.
     */
    public static int readIntWordSwapped(byte[] data, int startIndex) {
        return (
                ((data[startIndex + 2] & 0xFF) << 24) |
                        ((data[startIndex + 3] & 0xFF) << 16)  |
                        ((data[startIndex] & 0xFF) << 8) |
                        ((data[startIndex + 1] & 0xFF) << 0));
    }

    /**
     * The result is 0 to 65535 and never negative, since both bytes are masked.
     */
    public static int readShortBigEndian(byte[] data, int startIndex) {
        return (
                ((data[startIndex    ] & 0xFF) << 8) |
                        ((data[startIndex + 1] & 0xFF) << 0)
        );
    }

    /**
     * {0x34, 0x12} gives 0x1234.
     */
    public static int readShortLittleEndian(byte[] data, int startIndex) {
        return (
                ((data[startIndex + 1] & 0xFF) << 8) |
                        ((data[startIndex] & 0xFF) << 0)
        );
    }
}
