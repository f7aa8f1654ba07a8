/*
 * Builds a hex frame string for an RF key code. It pads the code, optionally bit-reverses it, and
 * adds a fixed prefix and a bit-count field. It then puts a length byte and the 55AA header in
 * front.
 */
package app.command;

import app.util.ByteUtils;
import app.util.DebugLog;

public class RfDataBuilder {
	public static String buildRfData(String keyId) {
		return buildRfData(keyId, true);
	}
    public static String buildRfData(String keyId, boolean needReverseBits) {
        DebugLog.debugPrint("RF315Helper", "buildRFData content.length() = " + keyId.length());
        // Codes of 2 to 5 hex digits are padded to 6, and longer odd ones get one leading 0.
        // Lengths 0, 1, 6 and longer even ones pass unchanged.
        if (keyId.length() == 2) {
            keyId = "0000" + keyId;
        } else if (keyId.length() == 3) {
            keyId = "000" + keyId;
        } else if (keyId.length() == 4) {
            keyId =  "00" + keyId;
        } else if (keyId.length() == 5) {
            keyId = "0" + keyId;
        } else if (keyId.length() > 6 && (keyId.length() % 2 == 1)) {
            DebugLog.debugPrint("RF315Helper", "buildRFData content的长度不是2的倍数，在前面补0");
            keyId = "0" + keyId;
        }
        if (needReverseBits) {
            keyId = RF433Helper.reverseBytesBits(keyId);
        }
        StringBuilder value = new StringBuilder();
        value.append(getPrefix());
        //根据不同长度，这里的值会有变化
        String keyLength = Integer.toHexString((keyId.length()/2) * 8);
        int keyLengthSize = keyLength.length();
        if (keyLengthSize == 1) {
            keyLength = "000" + keyLength;
        } else if (keyLengthSize == 2) {
            keyLength = "00" + keyLength;
        } else if (keyLengthSize == 3) {
            keyLength = "0" + keyLength;
        }
        value.append(keyLength);
        value.append(keyId);
        //增加前缀
        value.insert(0, ByteUtils.toHex((byte) (value.length() / 2)));
        value.insert(0, "55AA");
        DebugLog.debugPrint("RF315Helper", "genRf433Keys buildRFData value = " + value.toString());
        return value.toString();
    }

    private static String getPrefix() {
        return "0304000119039A037B01400000000000000000010E242AC3";
    }
}
