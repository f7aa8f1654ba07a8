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
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "one", "two", "three"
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
    public static final int TYPE_POWER_HELP = 19;
    /** The IP bridge's IP-setting frame and its bridge-key frames (hex payload in KeyValue.value). */
    public static final int TYPE_IP_SETTING = 20;
    public static final int TYPE_BRIDGE_KEY = 21;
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
    /** KeyValue.action of a value that is sent as it is. */
    public static final int ACTION_SEND = 1;
    public static final int DEFAULT_PROTOCOL_TYPE = -1;
    /** Keys beyond a code set's standard keys are numbered from here ("more keys"). */
    public static final int FIRST_EXTENDED_INDEX = 100;
    public static final String KEY_CODE_DATA = "data";
    public static final String NAME_RF433 = "rf433";
    public static final String NAME_BUS = "bus";
    /** Header bytes of a stored UART code. */
    public static final int UART_HEADER = 0x55;
    public static final int UART_HEADER_EXT = 0xAA;

    /*
     * Kinds, sub kinds, parameters and link filters the screens name. The tree holds no table of
     * their values: they are this build's own, distinct from each other and from the kinds above;
     * the defaults are 0 like the KeyValue fields they are compared with.
     */
    public static final int TYPE_KEY = 100;
    public static final int CATEGORY_KEY = 101;
    public static final int TYPE_CONTROL = 102;
    public static final int PROTOCOL_RF = 103;
    public static final int MODE_TIMED = 104;
    public static final int PARAM_UART = 105;
    public static final int STATUS_DEFAULT = 0;
    public static final int STUDY_UART = 106;
    public static final int STUDY_IR = 107;
    public static final int IR_STUDY = 108;
    public static final int TYPE_BLE = 109;
    public static final int MODE_NORMAL = 0;
    public static final int LINK_DELAY_TIMER = 110;
    public static final int LINK_LOCAL = 111;
    public static final int CATEGORY_CODE = 112;
    public static final int COMMAND_IR = 113;
    public static final int COMMAND_2_4G = 114;
    public static final int STUDY_CODE_FLAG = 115;
    public static final int KIND_DELAY = 116;
    public static final int STUDY_TYPE_FIRST = 117;
    public static final int FORMAT_SHORT_CODE = 118;
    public static final int B_TYPE_NORMAL = 0;
    public static final int defaultGroup = 0;
    public static final int defaultIndex = 0;
    public static final int MINOR_ALT = 119;
    public static final int B_is_multi_fun = 120;
    public static final int B_is_expand_18 = 121;
    public static final int LINK_DEVICE_SCENE = 155; // B_is_link, as B_PARAM_DEFAULT
    public static final int LINK_MULTI_FUNCTION = 149; // TYPE_MULTI_FUN: the kind the multi-function page gives its key
    public static final int CODE_AC_CONFIRM = 124;
    public static final int TYPE_FRAME = 125;
    public static final int PARAM_ALARM = 126;
    public static final int TYPE_UART_24G = 127;
    public static final int TYPE_B_CODE = 128;
    public static final int STATUS_STUDY_RESULT = 129;
    public static final int STUDY_TYPE = 130;
    public static final int TYPE_TIMER = 131;
    public static final int STUDY_TYPE_SECOND = 132;
    public static final int STUDY_TYPE_THIRD = 133;
    public static final int TYPE_HIGHLIGHT = 134;
    public static final int CODE_HIGHLIGHT = 135;
    public static final int CODE_HIGHLIGHT_ALT = 136;
    public static final int CODE_MARKED = 137;
    public static final int STUDY_TYPE_FOURTH = 138;
    public static final int STUDY_TYPE_FIFTH = 139;
    public static final int IR_STUDY_V2 = 140;
    public static final int BLE_ADDRESS = 141;
    public static final int BLE_NAME = 142;
    public static final int BLE_LABEL = 143;
    public static final int SPECIAL_HOME = 144;
    public static final int SPECIAL_MENU = 145;
    public static final int SPECIAL_DIGIT = 146;
    public static final int SUPPORTED_PARAM = 147;
    public static final int B_TYPE_IR = 148;
    public static final int defaultType = 0;
    public static final int MINOR_DEFAULT = 0;
    public static final int TYPE_MULTI_FUN = 149;
    public static final int TYPE_EXPAND_18 = 150;
    /* The kind every picker leaves out for a remote that is not a classic Tuya one (B_is_link). */
    public static final int B_PARAM_DEFAULT = 155;
    public static final int TYPE_DELAY = 151;
    public static final int TYPE_BLINK_WITH_KEY_PRESS = 152;
    public static final int TYPE_OFFLINE_DETECT = 153;
    public static final int TYPE_TIME_PARAM = 154;
    public static final int DEFAULT_B_PARAM = 155;
    public static final int B_is_link = 155;
    public static final int TYPE_INDEX = 156;
    public static final int B_is_index = 157;
    /* The key kinds the key-merge chooser keeps (the pickers compare a list's kinds with KeyValue.type): the codes a remote sends. */
    public static final int BPARAM_X = TYPE_IR;
    public static final int BPARAM_Y = TYPE_STUDY_CODE;
    public static final int BPARAM_E = TYPE_RF433;
    public static final int BPARAM_Q = TYPE_RF315;
    public static final int BPARAM_T = TYPE_CHANNEL;
    public static final int USER_TYPE = 163;
    public static final int USER_SUB_TYPE = 164;
    public static final int KEY_STUDY_A = 165;
    public static final int KEY_STUDY_B = 166;
    public static final int DEVICE_WIFI = 167;
    public static final int DEVICE_BLE = 168;
    public static final int KEY_GUIDE_A = 169;
    public static final int KEY_GUIDE_B = 170;
    public static final int DEFAULT_MAJOR = 0;
    public static final int DEFAULT_MINOR = 0;
    public static final int LINK_TIMER = 171;
    public static final int LINK_CUSTOM = 172;
    public static final int LINK_CUSTOM_HEX = 173;
    public static final int LINK_NET = 174;
    public static final int LINK_RF_MOTION = 175;
    public static final int LINK_UART = 176;
    public static final int PROTOCOL_SET = 177;
    public static final int CATEGORY_CLASSIC = 178;
    public static final int CATEGORY_NORMAL = 0;
    public static final int SPECIAL_KEY_TYPE = 179;
    public static final int DEFAULT_KEY = 0;
    public static final int KEY_SUBTYPE = 180;
    public static final int PARAM_DEVICE = 181;
    public static final int PARAM_KEY = 182;
    public static final int PARAM_CODE = 183;
    public static final int VALUE_TYPE_HEX = 184;
    public static final int PARAM_AND_REMOTE = 185;
    public static final int PARAM_AND_LOCAL = 186;
    public static final int PARAM_STATUS = 187;
    public static final int VALUE_TYPE_UART = TYPE_UART;
    public static final int VALUE_TYPE_UART_24G = 188;
    public static final int KEY_NAME = 189;
    public static final int KEY_DEFAULT = 0;
    public static final int TYPE_HUB = 190;
    public static final int VALUE_WIFI_HUB = 191;
    public static final int VALUE_BLE_HUB = 192;
    public static final int BPARAM_A = 193;
    public static final int BPARAM_B = 194;
    public static final int COMMAND_RF433 = 195;
    public static final int COMMAND_BLE = 196;
    public static final int STORED_FORMAT = 197;
    public static final int STORED_TYPE = 198;
    public static final int SEND_FORMAT = 199;
    public static final int SEND_TYPE = 200;
    public static final int TYPE_ACTION = 201;
    public static final int PROTOCOL_RS485 = 202;
    public static final int PROTOCOL_RF315 = 203;
    public static final int TYPE_MODE = 204;
    public static final int FORMAT_FILE = 205;
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_KEY_CODE = 206;
    public static final Map<String, Integer> keyIndexes = KEY_INDEX_MAP;
    public static final Map<String, Integer> keyCodeMap = KEY_INDEX_MAP;
    /** Ids of the first, second and third key of a three-key remote (PRIMARY/SECONDARY/TERTIARY_KEY_CODE), and of a fourth key after them. */
    public static final Map<String, Long> idMap = new LinkedHashMap<String, Long>();

    static {
        idMap.put("one", (long) PRIMARY_KEY_CODE);
        idMap.put("two", (long) SECONDARY_KEY_CODE);
        idMap.put("three", (long) TERTIARY_KEY_CODE);
        idMap.put("four", (long) TERTIARY_KEY_CODE + 1);
    }

    static {
        for (int i = 0; i < KEY_NAMES.length; i++) {
            KEY_INDEX_MAP.put(KEY_NAMES[i], i + 1); // panel slots count from 1
        }
    }

    public String name = "";
    public int keyIndex = -1;
    public List<KeyValue> values = new ArrayList<KeyValue>();
    public int code = -1;
    public int keyCode = -1;
    public int keyId = -1;
    public int type = DEFAULT_TYPE;
    public int keyType = KEY_TYPE;
    /** The key type a key was made with (a CommandFrame keeps its construction keyType here). */
    public int defaultKeyType = DEFAULT_KEY_TYPE;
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
    /** Column of the key's slot on a remote's key grid (swapped with keyIndex when keys are moved). */
    public int column = -1;
    /** A name the user gave the key, shown instead of its name when set. */
    public String alias = "";
    /** Kind of the key this one was made from (-1: none). */
    public int parentType = -1;
    public String description = "";

    public DeviceKey() {
    }

    /** A key at slot {@code keyIndex} named {@code name}, without values. */
    public DeviceKey(int keyIndex, String name) {
        this.keyIndex = keyIndex;
        this.name = name;
    }

    /** One value (code) a key sends. */
    public static class KeyValue implements Cloneable {
        public int type = DEFAULT_TYPE;
        public int subType = 0;
        /** The code the value sends (hex frame, study code, text, ...), stored as "value" and "code". */
        public String value = "";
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
        public String text = "";
        public JSONObject extra;
        /** Kind name of the code (NAME_RF433, NAME_BUS, ...). */
        public String name = "";
        public int target = 0;
        /** Kind of the value as the key pickers filter it (TYPE_UNKNOWN: not set). */
        public int valueType = TYPE_UNKNOWN;
        /** A number the value carries (a device kind DEVICE_WIFI/DEVICE_BLE, a study type, ...). */
        public int intValue = 0;
        /** The "b" parameter (B_is_* / BPARAM_*) a value is picked by. */
        public int bParam = 0;
        public int key = KEY_DEFAULT;
        public int kind = 0;
        public int studyType = 0;
        public String label = "";

        public static KeyValue fromJson(JSONObject object) {
            KeyValue kv = new KeyValue();
            kv.type = object.optInt("type", DEFAULT_TYPE);
            kv.subType = object.optInt("sub_type", 0);
            kv.value = object.optString("value", "");
            // a record may hold the code under "code" or "data" instead
            for (String name : new String[]{"code", "data"}) if (kv.value.isEmpty()) kv.value = object.optString(name, "");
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
            kv.text = object.optString("text", "");
            kv.extra = object.optJSONObject("extra");
            kv.name = object.optString("name", "");
            kv.target = object.optInt("target", 0);
            kv.valueType = object.optInt("value_type", TYPE_UNKNOWN);
            kv.intValue = object.optInt("int_value", 0);
            kv.bParam = object.optInt("b_param", 0);
            kv.key = object.optInt("key", KEY_DEFAULT);
            kv.kind = object.optInt("kind", 0);
            kv.studyType = object.optInt("study_type", 0);
            kv.label = object.optString("label", "");
            return kv;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("type", type);
            object.put("sub_type", subType);
            object.put("value", value);
            object.put("code", value);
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
            object.put("text", text);
            if (extra != null) {
                object.put("extra", extra);
            }
            object.put("name", name);
            object.put("target", target);
            object.put("value_type", valueType);
            object.put("int_value", intValue);
            object.put("b_param", bParam);
            object.put("key", key);
            object.put("kind", kind);
            object.put("study_type", studyType);
            object.put("label", label);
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

    /**
     * The keys of one code group of the cloud's code library (a brand / test-code object holding
     * the per-key codes "one", "two", ... and protocol_index): one IR key per code
     * ir.prinorix.ChecksumUtil.parseList builds for the protocol type.
     */
    public static List<DeviceKey> fromJsonWithType(JSONObject group, int protocolType) {
        List<DeviceKey> keys = new ArrayList<DeviceKey>();
        for (ir.prinorix.ChecksumUtil code : ir.prinorix.ChecksumUtil.parseList(group, protocolType)) {
            DeviceKey key = new DeviceKey(code.type, code.getDisplayName());
            KeyValue value = new KeyValue();
            value.type = TYPE_IR;
            value.value = code.code;
            value.keyType = code.keyType;
            key.values.add(value);
            keys.add(key);
        }
        return keys;
    }

    /** fromJsonWithType for a group whose codes are built for a remote generation (protocol_type 1). */
    public static List<DeviceKey> fromJsonWithRemote(JSONObject group, int generation) {
        return fromJsonWithType(group, generation);
    }

    /**
     * Keys of a parsed IR code set (ir.prinorix.IrKey / DirectIrKey.parseKeys): one IR key per code,
     * at the code's key index (also its key code), sending the code's full hex.
     */
    public static List<DeviceKey> fromIrKeys(List<? extends ir.prinorix.IrKey> irKeys) {
        List<DeviceKey> keys = new ArrayList<DeviceKey>();
        for (ir.prinorix.IrKey irKey : irKeys) {
            DeviceKey key = new DeviceKey(irKey.keyIndex, irKey.keyName);
            key.keyCode = irKey.keyIndex;
            key.keyType = irKey.keyType;
            KeyValue value = new KeyValue();
            value.type = TYPE_IR;
            value.value = irKey.fullCode;
            value.keyType = irKey.keyType;
            key.values.add(value);
            keys.add(key);
        }
        return keys;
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

    /**
     * A macro key: one TYPE_MACRO key holding the values of the given keys in order (DeviceKeys, or
     * the ItemWrapper rows of a key list).
     */
    public static DeviceKey createMacroKey(int keyIndex, String name, List<?> keys) {
        DeviceKey macro = new DeviceKey();
        macro.keyIndex = keyIndex;
        macro.name = name;
        macro.type = TYPE_MACRO;
        for (Object entry : keys) {
            DeviceKey key = entry instanceof ItemWrapper ? ((ItemWrapper) entry).getItem() : (DeviceKey) entry;
            for (KeyValue value : key.values) {
                macro.values.add(value.clone());
            }
        }
        return macro;
    }

    /**
     * A key that stands for a device (picked as a key of a template/scene): named after the device,
     * one TYPE_DEVICE value holding the device's record id.
     */
    public static DeviceKey createDeviceKey(android.content.Context context, int keyIndex, DeviceControllerObject device) {
        DeviceKey key = new DeviceKey(keyIndex, device == null ? "" : device.getDisplayName());
        key.device = device;
        KeyValue value = new KeyValue();
        value.type = TYPE_DEVICE;
        value.value = device == null ? "" : String.valueOf(device.id);
        value.label = key.name;
        key.values.add(value);
        return key;
    }

    /**
     * A composite key (a power-help / slider group): the values of {@code keys} in list order, each
     * tagged with its key's position (KeyValue.index) and name (KeyValue.label), plus two index keys
     * (TYPE_INDEX, B_is_index) at key indexes {@code firstIndexKey} and {@code secondIndexKey} whose
     * value is the hex bytes of the positions in {@code firstIndexes} / {@code secondIndexes} (left
     * out when the list is null). splitKeys() gives the parts back.
     */
    public static DeviceKey create(android.content.Context context, int keyIndex, String name, List<DeviceKey> keys,
                                   int firstIndexKey, List<Integer> firstIndexes, int secondIndexKey, List<Integer> secondIndexes) {
        DeviceKey group = new DeviceKey(keyIndex, name);
        group.type = TYPE_POWER_HELP;
        for (int position = 0; position < keys.size(); position++) {
            DeviceKey key = keys.get(position);
            for (KeyValue value : key.values) {
                KeyValue part = value.clone();
                part.index = position;
                part.label = key.name;
                group.values.add(part);
            }
        }
        addIndexValue(group, firstIndexKey, firstIndexes);
        addIndexValue(group, secondIndexKey, secondIndexes);
        return group;
    }

    private static void addIndexValue(DeviceKey group, int indexKey, List<Integer> positions) {
        if (positions == null) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (Integer position : positions) {
            hex.append(String.format("%02X", position & 0xFF));
        }
        KeyValue value = new KeyValue();
        value.type = TYPE_INDEX;
        value.bParam = B_is_index;
        value.index = indexKey;
        value.value = hex.toString();
        group.values.add(value);
    }

    /** The parts of a composite key made by create(): one key per KeyValue.index, in first-seen order. */
    public static List<DeviceKey> splitKeys(DeviceKey group) {
        Map<Integer, DeviceKey> parts = new LinkedHashMap<Integer, DeviceKey>();
        for (KeyValue value : group.values) {
            DeviceKey part = parts.get(value.index);
            if (part == null) {
                part = new DeviceKey(value.index, value.label);
                parts.put(value.index, part);
            }
            part.values.add(value.clone());
        }
        return new ArrayList<DeviceKey>(parts.values());
    }

    /**
     * The key as JSON. The screens call it without handling JSONException: put only fails on a
     * null name or a non-finite number, which these fields never hold.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("key_name", name);
            object.put("key_index", keyIndex);
            object.put("code", code);
            object.put("key_code", keyCode);
            object.put("key_id", keyId);
            object.put("type", type);
            object.put("key_type", keyType);
            object.put("slot", slot);
            object.put("enabled", enabled);
            JSONArray array = new JSONArray();
            for (KeyValue value : values) {
                array.put(value.toJson());
            }
            object.put("key_value", array);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    /** toJson for the callers that handle JSONException around it. */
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

    /** A value of a multi-function key (one key cycling through several codes). */
    public static boolean isMultifunction(KeyValue value) {
        return value.type == TYPE_MULTI_FUN;
    }

    /** A value of a power-help key (the power key group TwoFourGHelper builds). */
    public static boolean isPowerHelp(KeyValue value) {
        return value.type == TYPE_POWER_HELP;
    }

    /** A key of the extended set ("more keys", numbered from FIRST_EXTENDED_INDEX). */
    public boolean isExtended() {
        return keyIndex >= FIRST_EXTENDED_INDEX;
    }

    /** Text describing the key in logs and lists: its name, index and first value. */
    public String getDescription() {
        return name + "#" + keyIndex + (values.isEmpty() ? "" : ":" + values.get(0).value);
    }

    /** A key that reports a state (its first value carries a status other than STATUS_DEFAULT): only these become rule conditions. */
    public boolean isStatusKey() {
        return !values.isEmpty() && values.get(0).status != STATUS_DEFAULT;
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

    private int firstValueType() {
        return values.isEmpty() ? TYPE_UNKNOWN : values.get(0).type;
    }

    /** A key whose first value switches a mode (TYPE_MODE). */
    public boolean isModeKey() {
        return firstValueType() == TYPE_MODE;
    }

    /** A key sending an RF 433/315 code. */
    public boolean isRfKey() {
        int t = firstValueType();
        return t == TYPE_RF433 || t == TYPE_RF315;
    }

    public boolean isIrKey() {
        return firstValueType() == TYPE_IR;
    }

    /** A key of the AC code library (HXD codes). */
    public boolean isAcKey() {
        return firstValueType() == TYPE_HXD_CODE;
    }

    public boolean isSceneKey() {
        int t = firstValueType();
        return t == TYPE_SCENE || t == TYPE_ONE_KEY_SCENE;
    }

    /** A power-help key (the power key group create() makes): its type is TYPE_POWER_HELP, its values are the parts' codes. */
    public boolean isPowerKey() {
        return type == TYPE_POWER_HELP;
    }

    /** A key in one of the fixed slots 1 and 2 (the ones a remote's key grid does not move). */
    public boolean isLocked() {
        return keyIndex == 1 || keyIndex == 2;
    }

    /** A value a held key can send again and again: an IR or RF code. */
    public static boolean isRepeatable(KeyValue value) {
        return value != null && (value.type == TYPE_IR || value.type == TYPE_RF433 || value.type == TYPE_RF315);
    }

    /** A channel point key (TYPE_CHANNEL). */
    public boolean isChannelPointKey() {
        return firstValueType() == TYPE_CHANNEL;
    }

    /** A key whose value has no known kind: dropped when a remote is converted. */
    public boolean isObsoleteKey() {
        return !values.isEmpty() && firstValueType() == TYPE_UNKNOWN;
    }

    /** A key sending a 2.4G code. */
    public boolean is24G() {
        return !values.isEmpty() && (values.get(0).subType == SUB_TYPE_2_4G || values.get(0).type == TYPE_UART_24G);
    }

    /** A value of the 18-key expansion ("b" parameter B_is_expand_18). */
    public static boolean isExpandKeyValue(KeyValue value) {
        return value != null && value.bParam == B_is_expand_18;
    }

    /** A key made of several codes. */
    public boolean isCombinationKey() {
        return isComposite();
    }

    /** A key with a value that has no code yet (still to be studied). */
    public boolean needsStudyHint() {
        for (KeyValue value : values) {
            if (value.value == null || value.value.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public void copyTo(DeviceKey other) {
        other.name = name;
        other.keyIndex = keyIndex;
        other.code = code;
        other.keyCode = keyCode;
        other.keyId = keyId;
        other.type = type;
        other.keyType = keyType;
        other.defaultKeyType = defaultKeyType;
        other.id = id;
        other.uid = uid;
        other.homeId = homeId;
        other.deviceType = deviceType;
        other.slot = slot;
        other.enabled = enabled;
        other.device = device;
        other.payload = payload;
        other.column = column;
        other.alias = alias;
        other.parentType = parentType;
        other.description = description;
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

    /*
     * The value kinds that stand for other keys or devices rather than a code of their own: D a
     * device key, X a scene, Z a macro (combination), F a multi-function key, H a power-help key.
     * The key pickers keep them only where the target can carry them out.
     */

    public static boolean isCodeD(KeyValue value) {
        return value != null && value.type == TYPE_DEVICE;
    }

    public static boolean isCodeX(KeyValue value) {
        return value != null && (value.type == TYPE_SCENE || value.type == TYPE_ONE_KEY_SCENE);
    }

    public static boolean isCodeZ(KeyValue value) {
        return value != null && isMacro(value);
    }

    public static boolean isCodeF(KeyValue value) {
        return value != null && isMultifunction(value);
    }

    public static boolean isCodeH(KeyValue value) {
        return value != null && isPowerHelp(value);
    }
}
