/*
 * Converts a device description between JSON text and fields. parse reads each field from a fixed
 * key, and toJson writes all fifteen back under the same keys. A key missing from the input leaves
 * that field at its default: an empty string, 0, or -1 for sid. getDisplayModel chooses which of
 * the two model strings to show.
 */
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
     * Never throws and never returns null. If the text is not a JSON object, the constructor's
     * JSONException is caught and every field keeps its default; the optX lookups themselves do
     * not throw.
     */
    public static DeviceInfo parse(String response) {
        DeviceInfo deviceInfo = new DeviceInfo();
        try {
            JSONObject json = new JSONObject(response);
            deviceInfo.name = json.optString("device_name", "");
            deviceInfo.mac = json.optString("device_mac", "");
            deviceInfo.serialNumber = json.optString("device_sn", "");
            deviceInfo.model = json.optString("device_xinghao", "");
            // -1 is the fallback when device_sid is absent or not numeric, and it matches the
            // field's own default.
            deviceInfo.sid = json.optLong("device_sid", -1);
            deviceInfo.versionCode = json.optInt("version_code", 0);
            deviceInfo.versionName = json.optString("version_name", "");
            deviceInfo.modelCode = json.optString("device_xinghao_haoma", "");
            deviceInfo.info = json.optString("device_info", "");
            deviceInfo.feature = json.optString("device_feature", "");
            deviceInfo.paramsConfig = json.optString("device_params_config", "");
            deviceInfo.forceLocalUpdate = json.optString("force_use_local_update_file", "");
            deviceInfo.modelName = json.optString("device_xinghao_name", "");
            deviceInfo.otaBetaCode = json.optString("ota_beta_code", "");
            deviceInfo.localUpdateFile = json.optString("local_update_file", "");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * An empty or null modelName falls back to the raw model value; for example, modelName "" with
     * model "X1" returns "X1".
     */
    public String getDisplayModel() {
        if (!TextUtils.isEmpty(this.modelName)) {
            return this.modelName;
        }
        return this.model;
    }

    /**
     * Writes every field, including empty strings, under the keys parse reads. A string field set
     * to null is left out, because put with a null value removes the key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("device_name", this.name);
        json.put("device_mac", this.mac);
        json.put("device_sn", this.serialNumber);
        json.put("device_xinghao", this.model);
        json.put("device_sid", this.sid);
        json.put("version_code", this.versionCode);
        json.put("version_name", this.versionName);
        json.put("device_xinghao_haoma", this.modelCode);
        json.put("device_info", this.info);
        json.put("device_feature", this.feature);
        json.put("device_params_config", this.paramsConfig);
        json.put("force_use_local_update_file", this.forceLocalUpdate);
        json.put("device_xinghao_name", this.modelName);
        json.put("ota_beta_code", this.otaBetaCode);
        json.put("local_update_file", this.localUpdateFile);
        return json;
    }
}
