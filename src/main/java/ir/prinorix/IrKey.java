/*
 * Describes one IR key parsed from a remote's JSON and turns hex frames into bytes. parseKeys
 * reads the protocol, the com code from rankcode, every name in DeviceKey.KEY_NAMES and an
 * optional more array. It builds each fullCode as 3000 followed by the protocol, the value code
 * and, for short value codes, the com code. encodeFrame decodes such hex, applies the byte-5 bit
 * flip of applyVariantFix, and can pack the result into a 10-byte frame ending in a sum checksum.
 * KeyTypeUtil picks, checks and re-indexes keys named by single digits.
 */
package ir.prinorix;

import app.device.command.DeviceKey;
import app.util.ByteUtils;
import app.util.DebugLog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IrKey extends BaseKey {
    /**
     * Stays -1 until parseKeys assigns an index from DeviceKey.KEY_INDEX_MAP or from the more
     * counter; parseKeys always sets keyType to the same number.
     */
    public int keyIndex = -1;
    public int keyType = -1;
    public String keyName = "";
    /**
     * Holds the text before the semicolon in a group;name key label, and stays empty when the
     * label has no semicolon.
     */
    public String keyGroup = "";
    public String protocolIndex = "";
    public int protocolType = -1;
    /**
     * Lower-cased com code from rankcode; empty when rankcode held null after its colon.
     */
    public String comCode;
    public String fullCode; // hex
    public String protocolName;
    /**
     * Lower-cased code after the colon of the key's value; this is the part that differs between
     * keys of one remote.
     */
    public String valueCode;

    public static byte[] toFrameBytes(IrKey irKey, boolean withChecksum) {
        return encodeFrame(irKey.fullCode, withChecksum);
    }

    /**
     * With withChecksum true, the decoded bytes must number at most 10. Up to 9 bytes are placed
     * at the front with zero padding and the checksum at index 9. A 10th byte is overwritten by
     * the checksum, and more than 10 make arraycopy throw IndexOutOfBoundsException.
     */
    public static byte[] encodeFrame(String hex, boolean withChecksum) {
        byte[] bytes = ByteUtils.hexToBytes(hex);
        applyVariantFix(bytes);
        if (withChecksum) {
            byte[] framed = new byte[10];
            System.arraycopy(bytes, 0, framed, 0, bytes.length);
            // The checksum covers the bytes after applyVariantFix, since the flip is applied
            // first.
            framed[9] = computeChecksum(bytes);
            return framed;
        }
        return bytes;
    }

    /**
     * Adds the signed bytes and keeps the low 8 bits, which equals the unsigned sum mod 256. For
     * example, 0x30 and 0xf0 give 48 - 16 = 32, the same as 288 & 255.
     */
    public static byte computeChecksum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b;
        }
        return (byte) (sum & 255);
    }

    /**
     * Changes the array in place, and only when it has at least 6 bytes. A byte 2 of 4 flips bit
     * 0x20 of byte 5, so 0x41 becomes 0x61, and a byte 2 of 10 flips bit 0x08. Applying it twice
     * restores the original.
     */
    public static void applyVariantFix(byte[] bytes) {
        if (bytes.length >= 6) {
            byte b = bytes[2];
            if (b == 4) {
                bytes[5] = (byte) (bytes[5] ^ 32);
            } else if (b == 10) {
                bytes[5] = (byte) (bytes[5] ^ 8);
            }
        }
    }

    public static List<IrKey> parseKeys(JSONObject jsonObject) {
        List<IrKey> list = new ArrayList<>(39);
        String protocol = jsonObject.optString("protocol", "");
        String protocolIndex = jsonObject.optString("protocol_index", "");
        if (TextUtils.isEmpty(protocolIndex)) {
            protocolIndex = protocol;
        }
        // A rankcode of the form x:y yields y, or empty when y is null in any case. Any other
        // shape, with no colon or with several, is kept whole as the com code.
        String rankCode = jsonObject.optString("rankcode", "");
        DebugLog.debugPrint("HXD_IR_KeyObject", "parse start protocol_index " + protocolIndex);
        String[] parts = rankCode.split(":");
        if (parts.length == 2) {
            if ("null".equalsIgnoreCase(parts[1])) {
                DebugLog.debugPrint("HXD_IR_KeyObject", "parse find empty COM_CODE " + rankCode + ", 协议id " + protocolIndex);
                rankCode = "";
            } else {
                rankCode = parts[1];
            }
        }

        // One builder is reused for every key and cleared with setLength(0) before each code is
        // assembled.
        StringBuilder stringBuilder = new StringBuilder();
        int protocolType = jsonObject.optInt("protocol_type", -1);

        for (String keyName : DeviceKey.KEY_NAMES) {
            IrKey appKeyObject = new IrKey();
            appKeyObject.keyIndex = DeviceKey.KEY_INDEX_MAP.get(keyName);
            appKeyObject.keyType = appKeyObject.keyIndex;
            appKeyObject.protocolName = protocol.toLowerCase();
            appKeyObject.comCode = rankCode.toLowerCase();
            appKeyObject.protocolIndex = protocolIndex;
            appKeyObject.protocolType = protocolType;
            String keyValue = jsonObject.optString(keyName, "");
            if (TextUtils.isEmpty(keyValue)) {
                DebugLog.debugPrint("HXD_IR_KeyObject", "parse skip empty key, keyName=" + keyName);
            } else {
                String[] keyParts = keyValue.split(":");
                appKeyObject.keyName = keyParts[0];
                // A label such as group;name is split so the group goes to keyGroup and the rest
                // to keyName.
                if (appKeyObject.keyName.contains(";")) {
                    String[] groupParts = appKeyObject.keyName.split(";");
                    appKeyObject.keyGroup = groupParts[0];
                    appKeyObject.keyName = groupParts[1];
                }

                // Only values with exactly one colon produce a key. A code of null in any case, or
                // one that is empty after trimming, is skipped.
                if (keyParts.length == 2) {
                    appKeyObject.valueCode = keyParts[1].trim().toLowerCase();
                    if ("null".equalsIgnoreCase(appKeyObject.valueCode) || TextUtils.isEmpty(appKeyObject.valueCode)) {
                        DebugLog.debugPrint("HXD_IR_KeyObject", "parse find empty KEY_CODE key_name=" + appKeyObject.keyName + ", 协议id=" + appKeyObject.protocolIndex);
                    } else {
                        stringBuilder.setLength(0);
                        stringBuilder.append("30");
                        stringBuilder.append("00");
                        // only key codes of up to 4 characters get the com code appended
                        if (appKeyObject.valueCode.length() > 4) {
                            stringBuilder.append(appKeyObject.protocolName).append(appKeyObject.valueCode);
                        } else {
                            stringBuilder.append(appKeyObject.protocolName).append(appKeyObject.valueCode).append(appKeyObject.comCode);
                        }
                        // For example, protocol 0a1b, value code 12 and com code ff00 give
                        // 30000a1b12ff00, while the six-character value code abcdef gives
                        // 30000a1babcdef.
                        appKeyObject.fullCode = stringBuilder.toString();
                        list.add(appKeyObject);
                    }
                }
            }
        }
        if(jsonObject.has("more")){
            JSONArray moreArray = jsonObject.optJSONArray("more");
            if (moreArray != null) {
                // Extra keys start from the larger of 100 and the highest parsed index, and the
                // first extra key takes that maximum itself. The counter then rises by one per
                // entry, skipped entries included, but not after a JSONException.
                int maxKeyIndex = 100;
                for (IrKey keyBase: list) {
                    if (keyBase.keyIndex > maxKeyIndex) {
                        maxKeyIndex = keyBase.keyIndex;
                    }
                }
                for (int i = 0; i < moreArray.length(); i++) {
                    try {
                        JSONObject moreObject = moreArray.getJSONObject(i);
                        int nextIndex = maxKeyIndex + 1;
                        IrKey keyObject = new IrKey();
                        keyObject.keyIndex = maxKeyIndex;
                        keyObject.keyType = maxKeyIndex;
                        keyObject.protocolName = protocol.toLowerCase();
                        keyObject.comCode = rankCode.toLowerCase();
                        keyObject.protocolIndex = protocolIndex;
                        keyObject.protocolType = protocolType;
                        keyObject.keyName = moreObject.optString("key_name", "");
                        if (keyObject.keyName.contains(";")) {
                            String[] groupParts = keyObject.keyName.split(";");
                            keyObject.keyGroup = groupParts[0];
                            keyObject.keyName = groupParts[1];
                        }
                        if (TextUtils.isEmpty(keyObject.keyName)) {
                            DebugLog.debugPrint("HXD_IR_KeyObject", "morekey parse skip empty keyName");
                        } else {
                            // Here a code of null is not filtered, and the value is lower-cased
                            // but not trimmed.
                            keyObject.valueCode = moreObject.optString("hxd_value", "").toLowerCase();
                            if (TextUtils.isEmpty(keyObject.valueCode)) {
                                DebugLog.debugPrint("HXD_IR_KeyObject", "morekey parse skip key, KEY_code is empty, " + keyObject.valueCode);
                            } else {
                                stringBuilder.setLength(0);
                                stringBuilder.append("30");
                                stringBuilder.append("00");
                                if (keyObject.valueCode.length() > 4) {
                                    stringBuilder.append(keyObject.protocolName).append(keyObject.valueCode);
                                } else {
                                    stringBuilder.append(keyObject.protocolName).append(keyObject.valueCode).append(keyObject.comCode);
                                }
                                keyObject.fullCode = stringBuilder.toString();
                                list.add(keyObject);
                                DebugLog.debugPrint("HXD_IR_KeyObject", "morekey add a key, key_index=" + keyObject.keyIndex + ", keyName=" + keyObject.keyName + ", keyValue=" + keyObject.fullCode);
                            }
                        }
                        maxKeyIndex = nextIndex;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }
    /**
     * Joins the protocol name and the com code, without the 3000 head used in fullCode.
     */
    @Override
    public String getPrefix() {
        return this.protocolName + this.comCode;
    }

    /**
     * Orders the parts as protocol, com code, value code, while fullCode puts the value code
     * before the com code; for example, 0a1bff0012 against 30000a1b12ff00.
     */
    @Override
    public String getFullKey() {
        return getPrefix() + this.valueCode;
    }

    public static class KeyTypeUtil {
        /**
         * Re-indexes keys named 0 to 9 in place: 0 to 1, 1 to 3, 2 to 4, 3 to 7, 4 to 8, 5 to 2, 6
         * to 5, 7 to 6, 8 to 9 and 9 to 10. Keys with other names keep their index.
         */
        public static void applyCodeTypes(List<DeviceKey> list) {
            for (DeviceKey keyObject : list) {
                if (keyObject.name.equals("0")) {
                    keyObject.keyIndex = 1;
                } else if (keyObject.name.equals("1")) {
                    keyObject.keyIndex = 3;
                } else if (keyObject.name.equals("2")) {
                    keyObject.keyIndex = 4;
                } else if (keyObject.name.equals("3")) {
                    keyObject.keyIndex = 7;
                } else if (keyObject.name.equals("4")) {
                    keyObject.keyIndex = 8;
                } else if (keyObject.name.equals("5")) {
                    keyObject.keyIndex = 2;
                } else if (keyObject.name.equals("6")) {
                    keyObject.keyIndex = 5;
                } else if (keyObject.name.equals("7")) {
                    keyObject.keyIndex = 6;
                } else if (keyObject.name.equals("8")) {
                    keyObject.keyIndex = 9;
                } else if (keyObject.name.equals("9")) {
                    keyObject.keyIndex = 10;
                }
            }
        }

        /**
         * Returns at least 100, so an empty list, or one whose indexes are all at or below 100,
         * gives 100.
         */
        public static int maxIndex(List<DeviceKey> list) {
            int maxKeyIdx = 100;
            for (DeviceKey keyObject : list) {
                if (keyObject.keyIndex > maxKeyIdx) {
                    maxKeyIdx = keyObject.keyIndex;
                }
            }
            return maxKeyIdx;
        }

        /**
         * Returns a new list holding only the keys named by a single digit 0 to 9, in their
         * original order; the input list is not changed.
         */
        public static List<DeviceKey> filterValid(List<DeviceKey> list) {
            List<DeviceKey> digitKeys = new ArrayList<>(list.size());
            for (DeviceKey keyObject : list) {
                if (KeyTypeUtil.isDigitKey(keyObject)) {
                    digitKeys.add(keyObject);
                }
            }
            return digitKeys;
        }

        /**
         * True only when each of the ten digit names occurs at least once. Duplicates and other
         * names are ignored, and an empty list gives false.
         */
        public static boolean hasAllDigits(List<DeviceKey> list) {
            boolean has0 = false;
            boolean has1 = false;
            boolean has2 = false;
            boolean has3 = false;
            boolean has4 = false;
            boolean has5 = false;
            boolean has6 = false;
            boolean has7 = false;
            boolean has8 = false;
            boolean has9 = false;
            for (DeviceKey keyObject : list) {
                if (keyObject.name.equals("0")) {
                    has0 = true;
                } else if (keyObject.name.equals("1")) {
                    has1 = true;
                } else if (keyObject.name.equals("2")) {
                    has2 = true;
                } else if (keyObject.name.equals("3")) {
                    has3 = true;
                } else if (keyObject.name.equals("4")) {
                    has4 = true;
                } else if (keyObject.name.equals("5")) {
                    has5 = true;
                } else if (keyObject.name.equals("6")) {
                    has6 = true;
                } else if (keyObject.name.equals("7")) {
                    has7 = true;
                } else if (keyObject.name.equals("8")) {
                    has8 = true;
                } else if (keyObject.name.equals("9")) {
                    has9 = true;
                }
            }
            return has0 && has1 && has2 && has3 && has4 && has5 && has6 && has7 && has8 && has9;
        }

        /**
         * Uses an exact string match, so names such as 05 or a digit with a leading space do not
         * count as digits.
         */
        public static boolean isDigitKey(DeviceKey keyObject) {
            return keyObject.name.equals("0") || keyObject.name.equals("1") || keyObject.name.equals("2") || keyObject.name.equals("3") || keyObject.name.equals("4") || keyObject.name.equals("5") || keyObject.name.equals("6") || keyObject.name.equals("7") || keyObject.name.equals("8") || keyObject.name.equals("9");
        }
    }
}
