package model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the user narrowed a photo match by (device category, brand, region); sent with the photo
 * as "image_extra". Only the choices made so far are written.
 */
public class MatchParams {
    /** The chosen category's display name. */
    public String deviceName = "";
    public String protocolType = "";
    public String brand = "";
    public String brandIndex = "";
    public String adminCode = "";

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        putIfSet(json, "protocol_type", protocolType);
        putIfSet(json, "pinpai", brand);
        putIfSet(json, "pinpai_index", brandIndex);
        putIfSet(json, "admin_code", adminCode);
        return json;
    }

    private static void putIfSet(JSONObject json, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            json.put(key, value);
        }
    }
}
