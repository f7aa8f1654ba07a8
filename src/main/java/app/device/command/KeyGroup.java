/*
 * Groups a named set of key values with a type name and icon, converting to and from JSON objects
 * that hold them under fixed keys, with the values in a "key_value" array. DeviceKey.KeyValue
 * parses and writes each element of that array.
 */
package app.device.command;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyGroup {
    public String name = "";
    public String typeName = "";
    public String icon = ""; // 图标
    public List<DeviceKey.KeyValue> keys = new ArrayList<>(39);

    public static KeyGroup fromJson(JSONObject obj) {
        KeyGroup result = new KeyGroup();

        result.name = obj.optString("key_name", "");
        result.typeName = obj.optString("key_protocol_type_name", "");
        result.icon = obj.optString("key_protocol_type_icon", "");

        // Without a "key_value" array, the group keeps its default empty list. An element that is
        // not a JSON object is logged and skipped, so the list can be shorter than the array.
        JSONArray array = obj.optJSONArray("key_value");
        if (array != null) {
            List<DeviceKey.KeyValue> keys = new ArrayList<>(array.length());
            for (int i = 0, size = array.length(); i < size; i++) {
                try {
                    keys.add(DeviceKey.KeyValue.fromJson(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result.keys = keys;
        }

        return result;
    }

    /**
     * Applies the same skip rule to groups: an element that is not an object is left out, and the
     * rest are still parsed. The array must not be null, since length() is called on it first.
     */
    public static List<KeyGroup> listFromJson(JSONArray array) {
        List<KeyGroup> groups = new ArrayList<>(array.length());
        for (int m = 0, size = array.length(); m < size; m++) {
            try {
                groups.add(KeyGroup.fromJson(array.getJSONObject(m)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return groups;
    }

    /**
     * A JSONException anywhere while building the object is logged and turned into a null result,
     * so callers must handle null.
     */
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("key_name", name);
            object.put("key_protocol_type_name", typeName);
            object.put("key_protocol_type_icon", icon);

            JSONArray array = new JSONArray();
            for (DeviceKey.KeyValue value : keys) {
                array.put(value.toJson());
            }
            object.put("key_value", array);

            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "key_protocol_type_name =" + typeName + ", key_name" + name;
    }
}
