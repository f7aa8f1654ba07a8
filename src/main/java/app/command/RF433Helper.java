package app.command;

import app.device.command.KeyConfig;
import app.util.ByteUtils;

/**
 * RF433/315 codes as the hub stores them: "55AA" + length byte (bytes that follow) + 24-byte
 * timing header (its second byte is the code variant) + 2-byte payload length in bits + payload
 * (see RfDataBuilder and the stored codes of the iCLICK factory test, e.g.
 * 55AA1d0306000119039A037B01400000000000000000010E242AC30018fd7240).
 */
public class RF433Helper {
    private static final String HEADER_HEAD = "03";
    private static final String HEADER_TAIL = "000119039A037B01400000000000000000010E242AC3";
    /** 55 AA + length byte + 24-byte header + 2-byte bit length. */
    private static final int PAYLOAD_OFFSET = 3 + 24 + 2;

    /**
     * The start of a code of variant {@code variant} with a 3-byte payload (the remotes' serial
     * number and key digit): the caller appends the 6 hex digits of the payload.
     */
    public static String getCode(int variant) {
        return "55AA1D" + HEADER_HEAD + ByteUtils.toHex((byte) variant) + HEADER_TAIL + "0018";
    }

    /** A whole code around the hex payload {@code content} (bits of each byte reversed if asked). */
    public static String buildRfFrame(String content, boolean reverseBits) {
        return RfDataBuilder.buildRfData(content, reverseBits);
    }

    /** Reverses the bit order inside each byte of a hex text ("01" -> "80"); keeps its length. */
    public static String reverseBytesBits(String hex) {
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        StringBuilder sb = new StringBuilder(hex.length());
        for (int i = 0; i < hex.length(); i += 2) {
            int b = Integer.parseInt(hex.substring(i, i + 2), 16);
            sb.append(ByteUtils.toHex((byte) (Integer.reverse(b) >>> 24)));
        }
        return sb.toString();
    }

    /**
     * Splits a stored code: key = the bytes up to the payload, iv = the payload. A text that is not
     * such a code gives its whole bytes in iv (key null); an unreadable text gives an empty iv.
     */
    public static KeyConfig parseFrame(String code) {
        KeyConfig frame = new KeyConfig();
        byte[] bytes;
        try {
            bytes = ByteUtils.hexToBytes(code == null ? "" : code.replace(" ", ""));
        } catch (RuntimeException e) {
            bytes = new byte[0];
        }
        if (bytes == null) {
            bytes = new byte[0];
        }
        if (bytes.length > PAYLOAD_OFFSET && (bytes[0] & 0xFF) == 0x55 && (bytes[1] & 0xFF) == 0xAA) {
            frame.key = new byte[PAYLOAD_OFFSET];
            System.arraycopy(bytes, 0, frame.key, 0, PAYLOAD_OFFSET);
            frame.iv = new byte[bytes.length - PAYLOAD_OFFSET];
            System.arraycopy(bytes, PAYLOAD_OFFSET, frame.iv, 0, frame.iv.length);
        } else {
            frame.iv = bytes;
        }
        return frame;
    }

    /** A code carrying a hub command "55 FF 02" + 6-byte device id (a scene/status key). */
    public static boolean isStatusFrame(KeyConfig frame) {
        return isHubCommand(frame) && (frame.iv[2] & 0xFF) == 0x02;
    }

    /** A code carrying any other hub command "55 FF op ..." of at least 9 bytes. */
    public static boolean isAltFrame(KeyConfig frame) {
        return isHubCommand(frame) && (frame.iv[2] & 0xFF) != 0x02;
    }

    private static boolean isHubCommand(KeyConfig frame) {
        byte[] iv = frame == null ? null : frame.iv;
        return iv != null && iv.length >= 9 && (iv[0] & 0xFF) == 0x55 && (iv[1] & 0xFF) == 0xFF;
    }
}
