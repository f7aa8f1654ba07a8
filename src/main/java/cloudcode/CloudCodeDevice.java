package cloudcode;

import org.json.JSONException;
import org.json.JSONObject;

import app.address.DeviceBase;

/**
 * One model of the cloud code library (the brand's model list and the code test pages). The whole
 * object travels as text under "CloudCodeDevice:extra_json_query" and is read back with
 * readFromJsonString.
 */
public class CloudCodeDevice extends DeviceBase {
    public String codeId = "";
    public int type;
    public int deviceType;
    public int protocolType;
    public String codeIndex = "";
    public String brand = "";
    public String modelName = "";
    public String icon = "";
    public String xyCode = "";
    public String bleCodeId = "";

    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        codeId = json.optString("code_id", "");
        type = json.optInt("type", 0);
        deviceType = json.optInt("device_type", 0);
        protocolType = json.optInt("protocol_type", 0);
        codeIndex = json.optString("code_index", "");
        brand = json.optString("brand", "");
        modelName = json.optString("model", "");
        icon = json.optString("icon", "");
        xyCode = json.optString("xy_code", "");
        bleCodeId = json.optString("ble_code_id", "");
    }
}
