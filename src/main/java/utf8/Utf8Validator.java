/*
 * Checks byte arrays for well-formed UTF-8, optionally across several chunks. checkUtf8 skips
 * leading ASCII bytes and hands the rest to checkMultiByte. The result is 0 for complete valid
 * input, -1 for a malformed sequence, or a packed state holding the lead and any continuation
 * bytes of a sequence cut off at limit. Passing that state and the next chunk to continueCheck
 * finishes the pending sequence and resumes normal checking. isValidUtf8Range treats a cut-off
 * sequence as invalid.
 */
package utf8;

final class Utf8Validator {
    /**
     * Keeps a lone lead byte as its own negative value. Leads above 0xF4 (-12) can never start a
     * valid sequence, so they give -1.
     */
    private static int checkOneByte(int byte1) {
        return byte1 > -12 ? -1 : byte1;
    }

    /**
     * Packs the lead into bits 0-7 and the inverted second byte into bits 8-15: lead 0xE2 (-30)
     * with 0x82 (-126) gives 0x7DE2. A lone lead's sign-extended high bits make its second byte
     * decode as 0.
     */
    private static int checkTwoBytes(int byte1, int byte2) {
        return byte1 <= -12 && byte2 <= -65 ? byte1 ^ byte2 << 8 : -1;
    }

    /**
     * Adds the third byte uninverted in bits 16-23; the sign-extended top byte keeps the state
     * negative and non-zero.
     */
    private static int checkThreeBytes(int byte1, int byte2, int byte3) {
        return byte1 <= -12 && byte2 <= -65 && byte3 <= -65 ? byte1 ^ byte2 << 8 ^ byte3 << 16 : -1;
    }

    // Packs the bytes of an incomplete trailing sequence into a state value, or -1 if they are malformed.
    private static int decodeTail(byte[] bytes, int index, int limit) {
        byte byte1 = bytes[index - 1];
        // index is one past the lead, so limit - index is the number of bytes available after it,
        // 0 to 2 given the callers' bounds.
        switch (limit - index) {
            case 0:
                return checkOneByte(byte1);
            case 1:
                return checkTwoBytes(byte1, bytes[index]);
            case 2:
                return checkThreeBytes(byte1, bytes[index], bytes[index + 1]);
            default:
                throw new AssertionError();
        }
    }

    public static boolean isValidUtf8(byte[] bytes) {
        return isValidUtf8Range(bytes, 0, bytes.length);
    }

    /**
     * Only a fully consumed range with no pending sequence counts as valid; a truncated tail
     * returns false.
     */
    public static boolean isValidUtf8Range(byte[] bytes, int index, int limit) {
        return checkUtf8(bytes, index, limit) == 0;
    }

    // Resumes validation with the partial state returned by an earlier call (0 means a fresh start).
    public static int continueCheck(int state, byte[] bytes, int index, int limit) {
        if (state == 0) {
            return checkUtf8(bytes, index, limit);
        } else if (index >= limit) {
            // With no new bytes, the pending state is returned unchanged.
            return state;
        } else {
            // The low byte of every state is the lead byte, and it selects the sequence length
            // below.
            byte byte1 = (byte) state;
            if (byte1 < -32) {
                if (byte1 >= -62 && bytes[index++] <= -65) {
                    return checkUtf8(bytes, index, limit);
                } else {
                    return -1;
                }
            } else if (byte1 < -16) {
                // Undoes the inversion from checkTwoBytes; 0 here means the second byte has not
                // been read yet.
                byte byte2 = (byte) (~(state >> 8));
                if (byte2 == 0) {
                    byte2 = bytes[index++];
                    // Still short of the third byte, so a new two-byte state is returned.
                    if (index >= limit) {
                        return checkTwoBytes((byte) state, byte2);
                    }
                }

                // Rejects a non-continuation byte, an overlong form after lead 0xE0 (second byte
                // below 0xA0) and a surrogate after 0xED (second byte 0xA0 or above).
                if (byte2 <= -65 && (byte1 != -32 || byte2 >= -96) && (byte1 != -19 || byte2 < -96)) {
                    if (bytes[index++] <= -65) {
                        return checkUtf8(bytes, index, limit);
                    }

                    return -1;
                }

                return -1;
            } else {
                byte byte2 = (byte) (~(state >> 8));
                byte byte3 = 0;
                if (byte2 == 0) {
                    byte2 = bytes[index++];
                    if (index >= limit) {
                        return checkTwoBytes((byte) state, byte2);
                    }
                } else {
                    byte3 = (byte) (state >> 16);
                }

                if (byte3 == 0) {
                    byte3 = bytes[index++];
                    if (index >= limit) {
                        return checkThreeBytes((byte) state, byte2, byte3);
                    }
                }

                // The shifted sum is zero only for an in-range four-byte form: after 0xF0 the
                // second byte must be at least 0x90, after 0xF4 at most 0x8F, and leads 0xF5 to
                // 0xF7 always fail.
                if (byte2 <= -65 && (byte1 << 28) + (byte2 + 112) >> 30 == 0 && byte3 <= -65 && bytes[index++] <= -65) {
                    return checkUtf8(bytes, index, limit);
                } else {
                    return -1;
                }
            }
        }
    }

    public static int checkUtf8(byte[] bytes, int index, int limit) {
        // Fast path over ASCII, whose bytes are non-negative as Java bytes.
        while (index < limit && bytes[index] >= 0) {
            ++index;
        }

        return index >= limit ? 0 : checkMultiByte(bytes, index, limit);
    }

    private static int checkMultiByte(byte[] bytes, int index, int limit) {
        while (index < limit) {
            byte byte1 = bytes[index++];
            int byte2;
            if (byte1 < 0) {
                if (byte1 < -32) {
                    if (index >= limit) {
                        // A two-byte lead in the last position becomes the pending state.
                        return byte1;
                    }

                    // -62 is 0xC2. Anything lower is a stray continuation byte or 0xC0/0xC1, which
                    // only encode overlong ASCII.
                    if (byte1 >= -62 && bytes[index++] <= -65) {
                        continue;
                    }

                    return -1;
                }

                if (byte1 < -16) {
                    // Fewer than two bytes follow the lead, so the partial sequence is packed for
                    // continueCheck.
                    if (index >= limit - 1) {
                        return decodeTail(bytes, index, limit);
                    }

                    byte2 = bytes[index++];
                    // Applies the same three-byte rules as continueCheck, then checks the final
                    // continuation byte.
                    if (byte2 > -65 || byte1 == -32 && byte2 < -96 || byte1 == -19 && byte2 >= -96 || bytes[index++] > -65) {
                        return -1;
                    }
                } else {
                    if (index >= limit - 2) {
                        return decodeTail(bytes, index, limit);
                    }

                    byte2 = bytes[index++];
                    // Applies the same four-byte range test as continueCheck, then checks both
                    // remaining continuation bytes.
                    if (byte2 > -65 || (byte1 << 28) + (byte2 + 112) >> 30 != 0 || bytes[index++] > -65 || bytes[index++] > -65) {
                        return -1;
                    }
                }
            }
        }

        return 0;
    }
}
