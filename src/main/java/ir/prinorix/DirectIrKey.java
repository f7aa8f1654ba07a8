/*
 * Parses a JSON object of direct IR codes into IrKey entries whose fullCode is taken as given,
 * without the 3000 head that IrKey.parseKeys builds. Each name in DeviceKey.KEY_NAMES is read as a
 * label:code string. Entries of an optional more array are then appended, with indexes counted up
 * from the highest one seen, at least 100. Every key carries the same protocol index and protocol
 * type.
 */
package ir.prinorix;

import app.device.command.DeviceKey;
import app.util.DebugLog;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectIrKey extends IrKey {
    public static List<IrKey> parseKeys(JSONObject jsonObject) {
        List<IrKey> list = new ArrayList<>(39);
        String protocol = jsonObject.optString("protocol", "");
        String protocolIndex = jsonObject.optString("protocol_index", "");
        if (!StringUtils.isNullOrEmpty(protocolIndex)) {
            protocol = protocolIndex;
        }
        DebugLog.debugPrint("HXD_Direct_IR_KeyObject", "parse start protocol_index " + protocol);
        int protocolType = jsonObject.optInt("protocol_type", -1);
        for (String entry : DeviceKey.KEY_NAMES) {
            DirectIrKey keyObject = new DirectIrKey();
            keyObject.keyIndex = DeviceKey.KEY_INDEX_MAP.get(entry).intValue();
            keyObject.keyType = keyObject.keyIndex;
            keyObject.protocolIndex = protocol;
            keyObject.protocolType = protocolType;
            String keyValue = jsonObject.optString(entry, "");
            if (StringUtils.isNullOrEmpty(keyValue)) {
                DebugLog.debugPrint("HXD_Direct_IR_KeyObject", "parse skip empty key, keyName=" + entry);
            } else {
                String[] parts = keyValue.split(":");
                // A value with no colon or more than one colon is dropped without a log; the code
                // part is trimmed and lower-cased.
                if (parts.length == 2) {
                    keyObject.keyName = parts[0];
                    keyObject.fullCode = parts[1].trim().toLowerCase();
                    if (StringUtils.isNullOrEmpty(keyObject.fullCode)) {
                        DebugLog.debugPrint("HXD_Direct_IR_KeyObject", "parse find empty KEY_CODE key_name=" + keyObject.keyName);
                    } else {
                        list.add(keyObject);
                    }
                }
            }
        }
        if (jsonObject.has("more")) {
            JSONArray moreArray = jsonObject.optJSONArray("more");
            if (moreArray != null) {
                // Extra keys start from the larger of 100 and the highest parsed index, and the
                // first extra key takes that maximum itself; with no index above 100, the extras
                // get 100, 101, 102.
                int maxKeyIndex = 100;
                for (IrKey key : list) {
                    if (key.keyIndex > maxKeyIndex) {
                        maxKeyIndex = key.keyIndex;
                    }
                }
                for (int i = 0; i < moreArray.length(); i++) {
                    try {
                        JSONObject moreObject = moreArray.getJSONObject(i);
                        int nextIndex = maxKeyIndex + 1;
                        DirectIrKey moreKey = new DirectIrKey();
                        moreKey.keyIndex = maxKeyIndex;
                        moreKey.keyType = maxKeyIndex;
                        moreKey.protocolIndex = protocol;
                        moreKey.protocolType = protocolType;
                        moreKey.keyName = moreObject.optString("key_name", "");
                        if (StringUtils.isNullOrEmpty(moreKey.keyName)) {
                            DebugLog.debugPrint("HXD_Direct_IR_KeyObject", "morekey parse skip empty keyName");
                        } else {
                            // Unlike the named keys, hxd_value is lower-cased but not trimmed.
                            moreKey.fullCode = moreObject.optString("hxd_value", "").toLowerCase();
                            if (StringUtils.isNullOrEmpty(moreKey.fullCode)) {
                                DebugLog.debugPrint("HXD_Direct_IR_KeyObject", "morekey parse skip key, KEY_code is empty, " + moreKey.fullCode);
                            } else {
                                list.add(moreKey);
                                DebugLog.debugPrint("HXD_Direct_IR_KeyObject", "morekey add a key, key_index=" + moreKey.keyIndex + ", keyName=" + moreKey.keyName + ", keyValue=" + moreKey.fullCode);
                            }
                        }
                        // The index advances even when an entry is skipped for an empty name or
                        // code, but not when getJSONObject throws, since that jumps straight to
                        // the catch.
                        maxKeyIndex = nextIndex;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }
}
