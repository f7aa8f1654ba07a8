package helper;

import app.command.RF433Helper;
import app.device.command.DeviceKey;

/** Reads back what an RF433 key sends, for showing it to the user. */
public class ByteUtil {
    /** "55AA" + length byte + the fixed RF prefix (RfDataBuilder) before the bit count. */
    private static final int HEADER_CHARS = 4 + 2 + 48;

    /**
     * The RF code of the key's first value (frame made by RfDataBuilder.buildRfData), as hex;
     * with {@code reverseBits} the bit order is turned back as buildRfData turned it. Empty when
     * the key holds no such frame.
     */
    public static String getRfInfo(DeviceKey key, boolean reverseBits) {
        if (key == null || key.values == null || key.values.isEmpty() || key.values.get(0).value == null) {
            return "";
        }
        String frame = key.values.get(0).value;
        if (!frame.toUpperCase().startsWith("55AA") || frame.length() < HEADER_CHARS + 4) {
            return "";
        }
        int bits;
        try {
            bits = Integer.parseInt(frame.substring(HEADER_CHARS, HEADER_CHARS + 4), 16);
        } catch (NumberFormatException e) {
            return "";
        }
        int start = HEADER_CHARS + 4;
        int end = Math.min(frame.length(), start + bits / 4);
        String code = frame.substring(start, end);
        if (reverseBits) {
            code = RF433Helper.reverseBytesBits(code);
        }
        return code.toUpperCase();
    }
}
