/*
 * Turns a JSON key description into hex command strings for a set of keys, and converts those
 * strings to bytes with an optional one-byte checksum. parseList and parseTestKey read the "one"
 * code, the protocol index and the protocol type from the JSON, build each command as a fixed
 * header plus the code followed by FF, and pass it through applyProtocolPatch, which for protocol
 * type 2 cuts the string back to its header and a fixed tail. create and parseTestKey fill the
 * BaseKey fields of each result; toBytes and hexToBytes later read the stored code.
 */
package ir.prinorix;

import app.util.ByteUtils;

import app.util.DebugLog;

import app.device.command.DeviceKey;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.command.StudyCodeCodec;

import org.json.JSONObject;

public class ChecksumUtil extends BaseKey {
    /**
     * Read by getSecondaryDisplay, which shows it without its first three characters; when empty,
     * the code is shown instead.
     */
    public String classIndex;
    public String code;
    public int keyType;

    /**
     * Encodes the key's stored hex code, so code must already be set, as create and parseTestKey
     * do.
     */
    public static byte[] toBytes(ChecksumUtil childKey, boolean appendChecksum) {
        return hexToBytes(childKey.code, appendChecksum);
    }

    /**
     * With appendChecksum the result is one byte longer and ends with the checksum of the decoded
     * bytes, e.g. decoded bytes 30 01 become 30 01 31 since 0x30 + 0x01 = 0x31.
     */
    public static byte[] hexToBytes(String hex, boolean appendChecksum) {
        byte[] arr = ByteUtils.hexToBytes(hex);
        if (!appendChecksum) {
            return arr;
        }
        // The checksum covers only the original bytes, not the slot added for it.
        byte[] newArr = new byte[arr.length + 1];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        newArr[newArr.length - 1] = checksum(arr);
        return newArr;
    }

    /**
     * An empty classIndex makes getSecondaryDisplay fall back to the code.
     */
    public ChecksumUtil() {
        this.keyType = DeviceKey.DEFAULT_KEY_TYPE;
        this.classIndex = "";
    }

    /**
     * index is set equal to type, and the secondary text comes from StudyCodeCodec for that type,
     * so both follow the type number passed in; callers pass the raw protocol index as extra.
     */
    public static ChecksumUtil create(int type, int sortOrder, String extra, String code) {
        ChecksumUtil key = new ChecksumUtil();
        key.code = code;
        key.type = type;
        key.index = type;
        key.secondaryText = StudyCodeCodec.getKeyIndexName(type);
        key.extra = extra;
        key.sortOrder = sortOrder;
        return key;
    }

    // Sum of all bytes, truncated to the low 8 bits.
    public static byte checksum(byte[] code) {
        // Java bytes are signed, so values above 0x7F add as negatives; the mask still yields the
        // same low byte as an unsigned sum, e.g. 0x30 and 0xFF sum to 48 - 1 = 47, which is 0x2F.
        int sum = 0;
        for (byte b : code) {
            sum += b;
        }
        return (byte) (sum & 255);
    }

    /**
     * Builds one key per selector from the same "one" code: types 2 to 10 always, plus 100 to 103
     * when protocolType is 2. Records share one layout and differ only in the length byte (25, 26
     * or 27), the byte after it (04 for types 3 and 4, else 02), a 01 instead of 00 in type 8, the
     * selector byte, and the byte before the code length (5 in type 4, else 2).
     */
    public static List<ChecksumUtil> parseList(JSONObject keyObject, int protocolType) {
        List<ChecksumUtil> list = new ArrayList(39);
        // Takes the part after the colon when there is exactly one; with no colon the whole string
        // is used, and with more than one the part before the first colon, e.g. "x:1AAB" gives
        // "1AAB".
        String[] oneArray = keyObject.optString("one").split(":");
        String oneStr = oneArray.length == 2 ? oneArray[1] : oneArray[0];
        // protocol_index must be a decimal integer, since the empty default makes Integer.valueOf
        // throw NumberFormatException; the raw string is also stored as each key's extra.
        String protocolIndex = keyObject.optString("protocol_index", "");
        String protocolIndexStr = ByteUtils.bytesToHex(ByteUtils.shortToBytes(Integer.valueOf(protocolIndex)), "");
        // The JSON protocol_type, not the protocolType argument, sets the sort order; it is -1
        // when absent.
        int sortOrder = keyObject.optInt("protocol_type", -1);
        // The first two hex digits of the code give its length, plus one: e.g. "1AAB" gives 0x1A +
        // 1 = 27, and "AB", the rest after those digits, is the payload appended below. A code
        // shorter than two characters throws.
        int codeLen = Integer.valueOf(oneStr.substring(0, 2), 16).intValue() + 1;
        String dataPattern30 = "30";
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(dataPattern30);
        sb.append("01");
        sb.append(protocolIndexStr);
        sb.append(ByteUtils.toPaddedHex2(25));
        sb.append("02");
        sb.append("01");
        sb.append("00");
        sb.append("01");
        sb.append("01");
        sb.append("02");
        sb.append(ByteUtils.toPaddedHex2(codeLen));
        sb.append(oneStr.substring(2));
        // FF ends each record; for protocol type 2 the patch removes it along with the code.
        sb.append("FF");
        // Must run after the record is complete, since the patch truncates by character position.
        applyProtocolPatch(protocolType, "01", sb);
        list.add(create(2, sortOrder, protocolIndex, sb.toString()));
        // The builder is reused, so it is cleared before each record to keep the earlier text out.
        sb.setLength(0);
        sb.append(dataPattern30);
        sb.append("01");
        sb.append(protocolIndexStr);
        sb.append(ByteUtils.toPaddedHex2(26));
        sb.append("04");
        sb.append("01");
        sb.append("00");
        sb.append("01");
        sb.append("08");
        sb.append(ByteUtils.toPaddedHex2(2));
        sb.append(ByteUtils.toPaddedHex2(codeLen));
        sb.append(oneStr.substring(2));
        sb.append("FF");
        applyProtocolPatch(protocolType, "08", sb);
        list.add(create(3, sortOrder, protocolIndex, sb.toString()));
        sb.setLength(0);
        sb.append(dataPattern30);
        sb.append("01");
        sb.append(protocolIndexStr);
        sb.append(ByteUtils.toPaddedHex2(27));
        sb.append("04");
        sb.append("01");
        sb.append("00");
        sb.append("01");
        sb.append("09");
        sb.append(ByteUtils.toPaddedHex2(5));
        sb.append(ByteUtils.toPaddedHex2(codeLen));
        sb.append(oneStr.substring(2));
        sb.append("FF");
        applyProtocolPatch(protocolType, "09", sb);
        list.add(create(4, sortOrder, protocolIndex, sb.toString()));
        sb.setLength(0);
        sb.append(dataPattern30);
        sb.append("01");
        sb.append(protocolIndexStr);
        sb.append(ByteUtils.toPaddedHex2(25));
        sb.append("02");
        sb.append("01");
        sb.append("00");
        sb.append("01");
        sb.append("06");
        sb.append("02");
        sb.append(ByteUtils.toPaddedHex2(codeLen));
        sb.append(oneStr.substring(2));
        sb.append("FF");
        applyProtocolPatch(protocolType, "06", sb);
        list.add(create(5, sortOrder, protocolIndex, sb.toString()));
        sb.setLength(0);
        sb.append(dataPattern30);
        sb.append("01");
        sb.append(protocolIndexStr);
        sb.append(ByteUtils.toPaddedHex2(25));
        sb.append("02");
        sb.append("01");
        sb.append("00");
        sb.append("01");
        sb.append("07");
        sb.append("02");
        sb.append(ByteUtils.toPaddedHex2(codeLen));
        sb.append(oneStr.substring(2));
        sb.append("FF");
        applyProtocolPatch(protocolType, "06", sb);
        list.add(create(6, sortOrder, protocolIndex, sb.toString()));
        sb.setLength(0);
        sb.append(dataPattern30);
        sb.append("01");
        sb.append(protocolIndexStr);
        sb.append(ByteUtils.toPaddedHex2(25));
        sb.append("02");
        sb.append("01");
        sb.append("00");
        sb.append("01");
        sb.append("04");
        sb.append("02");
        sb.append(ByteUtils.toPaddedHex2(codeLen));
        sb.append(oneStr.substring(2));
        sb.append("FF");
        applyProtocolPatch(protocolType, "04", sb);
        list.add(create(7, sortOrder, protocolIndex, sb.toString()));
        sb.setLength(0);
        sb.append(dataPattern30);
        sb.append("01");
        sb.append(protocolIndexStr);
        sb.append(ByteUtils.toPaddedHex2(25));
        sb.append("02");
        sb.append("01");
        sb.append("01");
        sb.append("01");
        sb.append("05");
        sb.append("02");
        sb.append(ByteUtils.toPaddedHex2(codeLen));
        sb.append(oneStr.substring(2));
        sb.append("FF");
        applyProtocolPatch(protocolType, "05", sb);
        list.add(create(8, sortOrder, protocolIndex, sb.toString()));
        sb.setLength(0);
        sb.append(dataPattern30);
        sb.append("01");
        sb.append(protocolIndexStr);
        sb.append(ByteUtils.toPaddedHex2(25));
        sb.append("02");
        sb.append("01");
        sb.append("00");
        sb.append("01");
        sb.append("03");
        sb.append("02");
        sb.append(ByteUtils.toPaddedHex2(codeLen));
        sb.append(oneStr.substring(2));
        sb.append("FF");
        applyProtocolPatch(protocolType, "03", sb);
        list.add(create(9, sortOrder, protocolIndex, sb.toString()));
        sb.setLength(0);
        sb.append(dataPattern30);
        sb.append("01");
        sb.append(protocolIndexStr);
        sb.append(ByteUtils.toPaddedHex2(25));
        sb.append("02");
        sb.append("01");
        sb.append("00");
        sb.append("01");
        sb.append("02");
        sb.append("02");
        sb.append(ByteUtils.toPaddedHex2(codeLen));
        sb.append(oneStr.substring(2));
        sb.append("FF");
        applyProtocolPatch(protocolType, "02", sb);
        list.add(create(10, sortOrder, protocolIndex, sb.toString()));
        // The four extra selectors 0A to 0D exist only for protocol type 2, whose records all end
        // in the same fixed tail after the patch.
        if (protocolType == 2) {
            sb.setLength(0);
            sb.append(dataPattern30);
            sb.append("01");
            sb.append(protocolIndexStr);
            sb.append(ByteUtils.toPaddedHex2(25));
            sb.append("02");
            sb.append("01");
            sb.append("00");
            sb.append("01");
            sb.append("0A");
            sb.append("02");
            sb.append(ByteUtils.toPaddedHex2(codeLen));
            sb.append(oneStr.substring(2));
            sb.append("FF");
            applyProtocolPatch(protocolType, "0A", sb);
            list.add(create(100, sortOrder, protocolIndex, sb.toString()));
            sb.setLength(0);
            sb.append(dataPattern30);
            sb.append("01");
            sb.append(protocolIndexStr);
            sb.append(ByteUtils.toPaddedHex2(25));
            sb.append("02");
            sb.append("01");
            sb.append("00");
            sb.append("01");
            sb.append("0B");
            sb.append("02");
            sb.append(ByteUtils.toPaddedHex2(codeLen));
            sb.append(oneStr.substring(2));
            sb.append("FF");
            applyProtocolPatch(protocolType, "0A", sb);
            list.add(create(101, sortOrder, protocolIndex, sb.toString()));
            sb.setLength(0);
            sb.append(dataPattern30);
            sb.append("01");
            sb.append(protocolIndexStr);
            sb.append(ByteUtils.toPaddedHex2(25));
            sb.append("02");
            sb.append("01");
            sb.append("00");
            sb.append("01");
            sb.append("0C");
            sb.append("02");
            sb.append(ByteUtils.toPaddedHex2(codeLen));
            sb.append(oneStr.substring(2));
            sb.append("FF");
            applyProtocolPatch(protocolType, "0C", sb);
            list.add(create(102, sortOrder, protocolIndex, sb.toString()));
            sb.setLength(0);
            sb.append(dataPattern30);
            sb.append("01");
            sb.append(protocolIndexStr);
            sb.append(ByteUtils.toPaddedHex2(25));
            sb.append("02");
            sb.append("01");
            sb.append("00");
            sb.append("01");
            sb.append("0D");
            sb.append("02");
            sb.append(ByteUtils.toPaddedHex2(codeLen));
            sb.append(oneStr.substring(2));
            sb.append("FF");
            applyProtocolPatch(protocolType, "0D", sb);
            list.add(create(103, sortOrder, protocolIndex, sb.toString()));
        }
        // Holds 9 keys, or 13 when protocolType is 2, in the order built, so type 2 comes first.
        return list;
    }

    /**
     * Builds only the type-2 record that parseList also builds, and additionally keeps
     * class_index; returns null when "one" is empty or is the literal text null.
     */
    public static ChecksumUtil parseTestKey(JSONObject keyObject, int protocolType) {
        String oneStr = keyObject.optString("one");
        if (TextUtils.isEmpty(oneStr) || oneStr.equals("null")) {
            DebugLog.logMessage("HXD_AC_IR_keyObject", "没有找到有效的one键");
            return null;
        }
        // Unlike parseList, this always takes the text after the first colon, so "one" must
        // contain one; without it, index 1 throws ArrayIndexOutOfBoundsException.
        String oneStr2 = oneStr.split(":")[1];
        DebugLog.debugPrint("HXD_AC_IR_keyObject", "parseTestKeyObject oneArray[1]=one=" + oneStr2);
        String protocolIndex = keyObject.optString("protocol_index", "");
        // Stored raw; getSecondaryDisplay later drops its first three characters.
        String classIndex = keyObject.optString("class_index", "");
        String protocolIndexStr = ByteUtils.bytesToHex(ByteUtils.shortToBytes(Integer.valueOf(protocolIndex)), "");
        int sortOrder = keyObject.optInt("protocol_type", -1);
        int codeLen = Integer.valueOf(oneStr2.substring(0, 2), 16).intValue() + 1;
        String dataPattern30 = "30";
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(dataPattern30);
        sb.append("01");
        sb.append(protocolIndexStr);
        sb.append(ByteUtils.toPaddedHex2(25));
        sb.append("02");
        sb.append("01");
        sb.append("00");
        sb.append("01");
        sb.append("01");
        sb.append("02");
        sb.append(ByteUtils.toPaddedHex2(codeLen));
        sb.append(oneStr2.substring(2));
        sb.append("FF");
        applyProtocolPatch(protocolType, "01", sb);
        // Fills the same fields create would for type 2, then adds classIndex, which create does
        // not set.
        ChecksumUtil key = new ChecksumUtil();
        key.code = sb.toString();
        key.type = 2;
        key.index = 2;
        key.secondaryText = StudyCodeCodec.getKeyIndexName(2);
        key.extra = protocolIndex;
        key.sortOrder = sortOrder;
        key.classIndex = classIndex;
        return key;
    }

    // For protocol type 2, everything after the 22-character header is replaced by a fixed tail.
    private static void applyProtocolPatch(int protocolType, String key, StringBuilder sb) {
        // Any other protocol type leaves the record untouched.
        if (protocolType == 2) {
            // Keeps the first 22 characters, so what survives depends on the widths of the header
            // fields appended before the call; everything after them, including the closing FF, is
            // replaced by the four fixed bytes 0, 0, 1, 0.
            sb.delete(22, sb.length());
            sb.append(ByteUtils.toPaddedHex2(0));
            sb.append(ByteUtils.toPaddedHex2(0));
            sb.append(ByteUtils.toPaddedHex2(1));
            sb.append(ByteUtils.toPaddedHex2(0));
        }
    }

    @Override // ir.prinorix.BaseKey
    public String getSecondaryDisplay() {
        if (!TextUtils.isEmpty(this.classIndex)) {
            // A non-empty classIndex shorter than three characters makes substring throw
            // StringIndexOutOfBoundsException.
            return this.classIndex.substring(3);
        }
        return this.code;
    }

    @Override // ir.prinorix.BaseKey
    public String getDisplayName() {
        return this.code;
    }
}
