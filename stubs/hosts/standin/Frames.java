// Part of the host stand-ins (stubs/hosts): byte helpers for the frames the app sends to its gateway/hub
// (55FF frames with sum8, Modbus RTU with CRC16 poly A001 init FFFF, low byte first).
package standin;

import java.io.ByteArrayOutputStream;

final class Frames {
    private Frames() {
    }

    /** Low byte of the sum of all bytes (StatusCommandBuilder.checksumByte). */
    static int sum8(byte[] b, int off, int len) {
        int s = 0;
        for (int i = off; i < off + len; i++) {
            s += b[i];
        }
        return s & 0xff;
    }

    static int crc16(byte[] b, int off, int len) {
        int crc = 0xffff;
        for (int i = off; i < off + len; i++) {
            crc ^= b[i] & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xa001 : crc >>> 1;
            }
        }
        return crc;
    }

    /** CRC-8 of protocol-37 frames (BaseFrameBuilder.crc8: reflected, 0x8C feedback, init 0). */
    static int crc8(byte[] b, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= b[i] & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
            }
        }
        return crc;
    }

    static boolean crcOk(byte[] b, int off, int len) {
        if (len < 4) {
            return false;
        }
        int crc = crc16(b, off, len - 2);
        return (b[off + len - 2] & 0xff) == (crc & 0xff) && (b[off + len - 1] & 0xff) == (crc >>> 8);
    }

    /** 55 FF op body sum8. */
    static byte[] ff(int op, byte[] body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x55);
        o.write(0xff);
        o.write(op);
        o.write(body, 0, body.length);
        return withSum(o.toByteArray());
    }

    static byte[] withSum(byte[] b) {
        byte[] r = new byte[b.length + 1];
        System.arraycopy(b, 0, r, 0, b.length);
        r[b.length] = (byte) sum8(b, 0, b.length);
        return r;
    }

    static byte[] withCrc(byte[] b) {
        byte[] r = new byte[b.length + 2];
        System.arraycopy(b, 0, r, 0, b.length);
        int crc = crc16(b, 0, b.length);
        r[b.length] = (byte) crc;
        r[b.length + 1] = (byte) (crc >>> 8);
        return r;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    static byte[] unhex(String s) {
        s = s.replaceAll("\\s", "");
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
