package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.address.DeviceBase;

/**
 * One result of matching a remote from a photo (AI result or model result). queryJson is the
 * whole result object, which the code test page reads as a CloudCodeDevice.
 */
public class CloudCodeItem extends DeviceBase {
    public String codeId = "";
    public int type;
    public String title = "";
    public String imageUrl = "";
    public String bleCodeId = "";
    public String bleXyCode = "";
    /** The JSON array of the codes under this result, as text; empty when there are none. */
    public String subCodesJson = "";
    public String queryJson = "";

    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        codeId = json.optString("code_id", "");
        type = json.optInt("type", 0);
        title = json.optString("title", "");
        imageUrl = json.optString("image_url", "");
        bleCodeId = json.optString("ble_code_id", "");
        bleXyCode = json.optString("ble_xy_code", "");
        JSONArray subCodes = json.optJSONArray("sub_codes");
        subCodesJson = subCodes == null ? "" : subCodes.toString();
        queryJson = json.toString();
    }
}
