package app.device.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One key of a remote/device: a name, its position and the values (codes) it sends. Stored as JSON
 * {"key_name":..,"key_index":..,"key_value":[{KeyValue},..]} in a device's ykMessage array.
 */
public class DeviceKey implements Cloneable {
    /** Kinds of a key value (KeyValue.type). */
    public static final int TYPE_CODE = 0;
    public static final int TYPE_IR = 1;
    public static final int TYPE_RF433 = 2;
    public static final int TYPE_RF315 = 3;
    public static final int TYPE_UART = 4;
    public static final int TYPE_BUS = 5;
    public static final int TYPE_STUDY = 6;
    public static final int TYPE_STUDY_CODE = 7;
    public static final int TYPE_MACRO = 8;
    public static final int TYPE_TEXT = 9;
    public static final int TYPE_DEVICE = 10;
    public static final int TYPE_SPECIAL = 11;
    public static final int TYPE_ONE_KEY_SCENE = 12;
    public static final int DEFAULT_TYPE = TYPE_CODE;
    public static final int TYPE_DEFAULT = DEFAULT_TYPE;
    /** Sub types of a study value. */
    public static final int SUB_TYPE_RF_FRAME = 1;
    public static final int SUB_TYPE_RF_MODULATED = 2;
    public static final int SUB_TYPE_RF_MODULATED_ALT = 3;
    /** Value formats: hex text, or text sent as it is. */
    public static final int DEFAULT_FORMAT = 0;
    public static final int KEY_TYPE = 0;
    public static final int DEFAULT_KEY_TYPE = KEY_TYPE;
    public static final int KEY_MODE = 0;
    public static final int KEY_CODE = 0;
    public static final int DEFAULT_PARAM = 0;
    public static final int MAJOR_DEFAULT = 0;
    public static final int PROTOCOL_RF433 = 433;
    public static final int PRIMARY_KEY_CODE = 1;
    public static final int SECONDARY_KEY_CODE = 2;
    public static final int TERTIARY_KEY_CODE = 3;
    /** Frame header bytes of a stored code ("55 AA ..."). */
    public static final int HEADER_1 = 0x55;
    public static final int HEADER_2 = 0xAA;
    /** Characters a key name may not hold (they separate keys and values in the stored text). */
    public static final Pattern INVALID_NAME_PATTERN = Pattern.compile("[;:/#,\"\\\\]");
    /** Names of the numbered keys, in key index order. */
    public static final String[] KEY_NAMES = {
            "power", "mode", "speed", "swing", "temp_up", "temp_down", "timer", "up", "down", "left", "right",
            "ok", "menu", "back", "home", "vol_up", "vol_down", "ch_up", "ch_down", "mute",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
    };
    public static final String[] keyNames = KEY_NAMES;
    public static final Map<String, Integer> KEY_INDEX_MAP = new LinkedHashMap<String, Integer>();
    public static final Map<String, Integer> keyIndexByName = KEY_INDEX_MAP;
    /*
     * The values below are this build's own: the tree holds no table of them, they only need to be
     * distinct where callers compare them.
     */
    public static final int TYPE_BASIC = 13;
    public static final int TYPE_RAW = 14;
    public static final int TYPE_CHANNEL = 15;
    public static final int TYPE_HXD_CODE = 16;
    public static final int TYPE_TUYA = 17;
    public static final int TYPE_SCENE = 18;
    public static final int KEY_TYPE_RAW = TYPE_RAW;
    public static final int SUB_TYPE_2_4G = 4;
    public static final int RF2_CATEGORY = 5;
    public static final int SOCKET_FORMAT = 1;
    public static final int FORMAT_HEX = 2;
    public static final int FORMAT_BASE_CODE = 3;
    public static final int FORMAT_2_4G = 4;
    public static final int TARGET_2_4G = 1;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_HEXADECIMAL = 1;
    public static final int MANUFACTURER_DEFAULT = 0;
    public static final int GROUP_SHORT = 1;
    public static final int GROUP_STUDY = 2;
    public static final int PROTOCOL_HXD = 1;
    public static final int DEFAULT_B_TYPE = 0;
    public static final int DEFAULT_PROTOCOL_TYPE = -1;
    /** Keys beyond a code set's standard keys are numbered from here ("more keys"). */
    public static final int FIRST_EXTENDED_INDEX = 100;
    public static final String KEY_CODE_DATA = "data";
    public static final String NAME_RF433 = "rf433";
    public static final String NAME_BUS = "bus";
    /** Header bytes of a stored UART code. */
    public static final int UART_HEADER = 0x55;
    public static final int UART_HEADER_EXT = 0xAA;

    static {
        for (int i = 0; i < KEY_NAMES.length; i++) {
            KEY_INDEX_MAP.put(KEY_NAMES[i], i);
        }
    }

    public String name = "";
    public int keyIndex = -1;
    public List<KeyValue> values = new ArrayList<KeyValue>();
    public int code = -1;
    public int keyCode = -1;
    public int keyId = -1;
    public String label = "";
    public int type = DEFAULT_TYPE;
    public int keyType = KEY_TYPE;
    public long id = -1;
    public String uid = "";
    public String homeId = "";
    public String deviceType = "";
    public int slot = -1;
    public boolean enabled = true;
    /** The device the key belongs to, when known. */
    public DeviceControllerObject device;
    public Object payload;
    /** Sort text (pinyin of the name), title and name shown for the key; list position. */
    public String pinyin = "";
    public String title = "";
    public String displayName = "";
    public int sortOrder = -1;
    public int rowIndex = -1;

    /** One value (code) a key sends. */
    public static class KeyValue implements Cloneable {
        public int type = DEFAULT_TYPE;
        public int subType = 0;
        public String value = "";
        public String code = "";
        public int format = DEFAULT_FORMAT;
        public int mode = 0;
        public int keyType = KEY_TYPE;
        public int keyCode = KEY_CODE;
        public int keyMode = KEY_MODE;
        public int protocol = 0;
        public int category = 0;
        public int command = 0;
        public int param = DEFAULT_PARAM;
        public int group = 0;
        public int index = 0;
        public int status = 0;
        public int major = MAJOR_DEFAULT;
        public int minor = 0;
        public int manufacturer = 0;
        public int keyId = -1;
        public int action = 0;
        public String data = "";
        public String text = "";
        public JSONObject extra;
        /** Kind name of the code (NAME_RF433, NAME_BUS, ...). */
        public String name = "";
        public int target = 0;

        public static KeyValue fromJson(JSONObject object) {
            KeyValue kv = new KeyValue();
            kv.type = object.optInt("type", DEFAULT_TYPE);
            kv.subType = object.optInt("sub_type", 0);
            kv.value = object.optString("value", "");
            kv.code = object.optString("code", "");
            kv.format = object.optInt("format", DEFAULT_FORMAT);
            kv.mode = object.optInt("mode", 0);
            kv.keyType = object.optInt("key_type", KEY_TYPE);
            kv.keyCode = object.optInt("key_code", KEY_CODE);
            kv.keyMode = object.optInt("key_mode", KEY_MODE);
            kv.protocol = object.optInt("protocol", 0);
            kv.category = object.optInt("category", 0);
            kv.command = object.optInt("command", 0);
            kv.param = object.optInt("param", DEFAULT_PARAM);
            kv.group = object.optInt("group", 0);
            kv.index = object.optInt("index", 0);
            kv.status = object.optInt("status", 0);
            kv.major = object.optInt("major", MAJOR_DEFAULT);
            kv.minor = object.optInt("minor", 0);
            kv.manufacturer = object.optInt("manufacturer", 0);
            kv.keyId = object.optInt("key_id", -1);
            kv.action = object.optInt("action", 0);
            kv.data = object.optString("data", "");
            kv.text = object.optString("text", "");
            kv.extra = object.optJSONObject("extra");
            kv.name = object.optString("name", "");
            kv.target = object.optInt("target", 0);
            return kv;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("type", type);
            object.put("sub_type", subType);
            object.put("value", value);
            object.put("code", code);
            object.put("format", format);
            object.put("mode", mode);
            object.put("key_type", keyType);
            object.put("key_code", keyCode);
            object.put("key_mode", keyMode);
            object.put("protocol", protocol);
            object.put("category", category);
            object.put("command", command);
            object.put("param", param);
            object.put("group", group);
            object.put("index", index);
            object.put("status", status);
            object.put("major", major);
            object.put("minor", minor);
            object.put("manufacturer", manufacturer);
            object.put("key_id", keyId);
            object.put("action", action);
            object.put("data", data);
            object.put("text", text);
            if (extra != null) {
                object.put("extra", extra);
            }
            object.put("name", name);
            object.put("target", target);
            return object;
        }

        @Override
        public KeyValue clone() {
            try {
                KeyValue copy = (KeyValue) super.clone();
                copy.extra = extra == null ? null : new JSONObject(extra.toString());
                return copy;
            } catch (CloneNotSupportedException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static DeviceKey fromJson(JSONObject object) {
        DeviceKey key = new DeviceKey();
        key.name = object.optString("key_name", "");
        key.keyIndex = object.optInt("key_index", -1);
        key.code = object.optInt("code", -1);
        key.keyCode = object.optInt("key_code", -1);
        key.keyId = object.optInt("key_id", -1);
        key.label = object.optString("label", "");
        key.type = object.optInt("type", DEFAULT_TYPE);
        key.keyType = object.optInt("key_type", KEY_TYPE);
        key.slot = object.optInt("slot", -1);
        key.enabled = object.optBoolean("enabled", true);
        JSONArray array = object.optJSONArray("key_value");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    key.values.add(KeyValue.fromJson(item));
                }
            }
        }
        return key;
    }

    public static DeviceKey fromJsonObject(JSONObject object) {
        return fromJson(object);
    }

    /** Keys of a JSON array (objects only), in array order. */
    public static List<DeviceKey> parseList(JSONArray array) {
        List<DeviceKey> keys = new ArrayList<DeviceKey>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    keys.add(fromJson(item));
                }
            }
        }
        return keys;
    }

    /** Keys of a JSON array text; an empty list for empty or malformed text. */
    public static List<DeviceKey> parseList(String text) {
        try {
            return parseList(text == null || text.isEmpty() ? new JSONArray() : new JSONArray(text));
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<DeviceKey>();
        }
    }

    public static List<DeviceKey> fromJsonArray(JSONArray array) {
        return parseList(array);
    }

    public static List<DeviceKey> parseKeys(JSONArray array) {
        return parseList(array);
    }

    /** Sorts keys by their key index. */
    public static void sortKeys(List<DeviceKey> keys) {
        Collections.sort(keys, new Comparator<DeviceKey>() {
            @Override
            public int compare(DeviceKey a, DeviceKey b) {
                return Integer.compare(a.keyIndex, b.keyIndex);
            }
        });
    }

    /** A macro key: one TYPE_MACRO key holding the values of the given keys in order. */
    public static DeviceKey createMacroKey(int keyIndex, String name, List<DeviceKey> keys) {
        DeviceKey macro = new DeviceKey();
        macro.keyIndex = keyIndex;
        macro.name = name;
        macro.type = TYPE_MACRO;
        for (DeviceKey key : keys) {
            for (KeyValue value : key.values) {
                macro.values.add(value.clone());
            }
        }
        return macro;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("key_name", name);
        object.put("key_index", keyIndex);
        object.put("code", code);
        object.put("key_code", keyCode);
        object.put("key_id", keyId);
        object.put("label", label);
        object.put("type", type);
        object.put("key_type", keyType);
        object.put("slot", slot);
        object.put("enabled", enabled);
        JSONArray array = new JSONArray();
        for (KeyValue value : values) {
            array.put(value.toJson());
        }
        object.put("key_value", array);
        return object;
    }

    public JSONObject toJsonObject() throws JSONException {
        return toJson();
    }

    public KeyValue getKeyValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    public KeyValue getKeyValue(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    /** The first value's code text, or "" for a key without values. */
    public String getValue() {
        return values.isEmpty() ? "" : values.get(0).value;
    }

    public boolean hasKeyValues() {
        return !values.isEmpty();
    }

    public boolean hasValues() {
        return hasKeyValues();
    }

    /** A key with a name and at least one value that holds a code. */
    public boolean isValid() {
        if (name == null || name.isEmpty() || values.isEmpty()) {
            return false;
        }
        for (KeyValue value : values) {
            if (value.value == null || value.value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The key's id in the code lists sent to a remote: its key index. */
    public String getCommandCode() {
        return String.valueOf(keyIndex);
    }

    public static boolean isMacro(KeyValue value) {
        return value.type == TYPE_MACRO;
    }

    /** A key of the extended set ("more keys", numbered from FIRST_EXTENDED_INDEX). */
    public boolean isExtended() {
        return keyIndex >= FIRST_EXTENDED_INDEX;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isComposite() {
        return values.size() > 1;
    }

    public boolean isUartKey() {
        return !values.isEmpty() && values.get(0).type == TYPE_UART;
    }

    public void copyTo(DeviceKey other) {
        other.name = name;
        other.keyIndex = keyIndex;
        other.code = code;
        other.keyCode = keyCode;
        other.keyId = keyId;
        other.label = label;
        other.type = type;
        other.keyType = keyType;
        other.id = id;
        other.uid = uid;
        other.homeId = homeId;
        other.deviceType = deviceType;
        other.slot = slot;
        other.enabled = enabled;
        other.device = device;
        other.payload = payload;
        other.values = new ArrayList<KeyValue>();
        for (KeyValue value : values) {
            other.values.add(value.clone());
        }
    }

    @Override
    public DeviceKey clone() {
        DeviceKey copy = new DeviceKey();
        copyTo(copy);
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
