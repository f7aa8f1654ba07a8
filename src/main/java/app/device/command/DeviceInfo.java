package app.device.command;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public long sid = -1;
    public String name = "";
    public String mac = "";
    public String serialNumber = "";
    public String model = "";
    public String modelName = "";
    public String modelCode = "";
    public String info = "";
    public String feature = "";
    public String paramsConfig = "";
    public String forceLocalUpdate = "";
    public String otaBetaCode = "";
    public String localUpdateFile = "";
    public int versionCode = 0;
    public String versionName = "";

    /**
     * Never returns null; invalid JSON is logged and the defaults are kept, so a partial failure
     * cannot be told apart from an empty device.
     */
    public static DeviceInfo parse(String response) {
        DeviceInfo deviceInfo = new DeviceInfo();
        try {
            JSONObject jSONObject = new JSONObject(response);
            deviceInfo.name = jSONObject.optString("device_name", "");
            deviceInfo.mac = jSONObject.optString("device_mac", "");
            deviceInfo.serialNumber = jSONObject.optString("device_sn", "");
            deviceInfo.model = jSONObject.optString("device_xinghao", "");
            // -1 is the same default as the field and means there is no sid.
            deviceInfo.sid = jSONObject.optLong("device_sid", -1);
            deviceInfo.versionCode = jSONObject.optInt("version_code", 0);
            deviceInfo.versionName = jSONObject.optString("version_name", "");
            deviceInfo.modelCode = jSONObject.optString("device_xinghao_haoma", "");
            deviceInfo.info = jSONObject.optString("device_info", "");
            deviceInfo.feature = jSONObject.optString("device_feature", "");
            deviceInfo.paramsConfig = jSONObject.optString("device_params_config", "");
            deviceInfo.forceLocalUpdate = jSONObject.optString("force_use_local_update_file", "");
            deviceInfo.modelName = jSONObject.optString("device_xinghao_name", "");
            deviceInfo.otaBetaCode = jSONObject.optString("ota_beta_code", "");
            deviceInfo.localUpdateFile = jSONObject.optString("local_update_file", "");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return deviceInfo;
    }

    public String getDisplayModel() {
        if (!TextUtils.isEmpty(this.modelName)) {
            return this.modelName;
        }
        return this.model;
    }

    /**
     * Uses the same keys as parse, so toJson followed by parse keeps every field.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("device_name", this.name);
        jSONObject.put("device_mac", this.mac);
        jSONObject.put("device_sn", this.serialNumber);
        jSONObject.put("device_xinghao", this.model);
        jSONObject.put("device_sid", this.sid);
        jSONObject.put("version_code", this.versionCode);
        jSONObject.put("version_name", this.versionName);
        jSONObject.put("device_xinghao_haoma", this.modelCode);
        jSONObject.put("device_info", this.info);
        jSONObject.put("device_feature", this.feature);
        jSONObject.put("device_params_config", this.paramsConfig);
        jSONObject.put("force_use_local_update_file", this.forceLocalUpdate);
        jSONObject.put("device_xinghao_name", this.modelName);
        jSONObject.put("ota_beta_code", this.otaBetaCode);
        jSONObject.put("local_update_file", this.localUpdateFile);
        return jSONObject;
    }
}
