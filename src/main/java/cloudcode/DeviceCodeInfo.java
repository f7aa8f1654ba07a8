/*
 * Holds one code-search hit, filled by readFromJson from the snake_case keys of a JSON object.
 */
package cloudcode;

import org.json.JSONException;
import org.json.JSONObject;

import app.address.DeviceBase;

/** One hit of the brand/model code search (SearchYourDeviceFragment). */
public class DeviceCodeInfo extends DeviceBase {
    public String codeId = "";
    public String brand = "";
    public String model = "";
    public String icon = "";
    public int deviceType;
    public int protocolType;
    public String codeIndex = "";

    /**
     * Missing keys leave defaults rather than throwing: "" for the text fields and 0 for
     * device_type and protocol_type; the "model" key fills the model field.
     */
    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        codeId = json.optString("code_id", "");
        brand = json.optString("brand", "");
        model = json.optString("model", "");
        icon = json.optString("icon", "");
        deviceType = json.optInt("device_type", 0);
        protocolType = json.optInt("protocol_type", 0);
        codeIndex = json.optString("code_index", "");
    }
}
