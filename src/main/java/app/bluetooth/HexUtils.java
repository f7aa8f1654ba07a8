package app.bluetooth;

import android.text.TextUtils;

public class HexUtils {

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    
    /**
     * Null or empty input gives an empty string without the prefix.
     */
    public static String toHexString(byte[] buffer) {
        if (buffer == null) {
            return "";
        }
        if (buffer.length == 0) {
            return "";
        }
        // Three characters per byte minus the trailing separator: two bytes {0x0A, 0xFF} give
        // "0A-FF".
        char[] arr = new char[buffer.length * 3 - 1];
        for (int i = 0; i < buffer.length; i++) {
            int b = buffer[i] & 0xFF;
            arr[(i * 3)] = HEX_DIGITS[(b >>> 4)];
            arr[(i * 3 + 1)] = HEX_DIGITS[(b & 0xF)];
            if (i != buffer.length - 1) {
                arr[(i * 3 + 2)] = '-';
            }
        }
        return "(0x) " + new String(arr);
    }

    /**
     * A typed hex number; an empty value (an optional field left blank) reads as 0. Text that is no
     * hex throws NumberFormatException.
     */
    public static long parseHex(String text) {
        return TextUtils.isEmpty(text) ? 0 : Long.parseLong(text, 16);
    }
}
