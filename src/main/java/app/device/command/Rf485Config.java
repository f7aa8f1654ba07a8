/*
 * Reads and writes the maxKeyId and address settings kept under an "rf485" object inside a device
 * configuration JSON string.
 */
package app.device.command;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Rf485Config {
    public String address = "";
    public int maxKeyId = -1;

    /**
     * Returns the defaults, -1 and an empty address, for empty text, for malformed JSON, or when
     * no "rf485" object is present; it never throws and never returns null.
     */
    public static Rf485Config fromJson(String jsonString) {
        Rf485Config rf485Config = new Rf485Config();
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject rf485Object = new JSONObject(jsonString).optJSONObject("rf485");
                if (rf485Object != null) {
                    rf485Config.maxKeyId = rf485Object.optInt("maxKeyId", -1);
                    rf485Config.address = rf485Object.optString("address", "");
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return rf485Config;
    }

    public boolean hasAddress() {
        return !TextUtils.isEmpty(this.address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMaxKeyId(int maxKeyId) {
        this.maxKeyId = maxKeyId;
    }

    /**
     * Produces only the inner object. fromJson looks for it under an "rf485" key, so a caller must
     * nest it there before it can be read back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("maxKeyId", this.maxKeyId);
        json.put("address", this.address);
        return json;
    }
}
