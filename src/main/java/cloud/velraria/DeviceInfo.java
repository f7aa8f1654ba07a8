/*
 * Holds a cloud device's platform, account and device id fields read from JSON, and builds a key
 * from platform and client.
 */
package cloud.velraria;

import android.text.TextUtils;

import org.json.JSONObject;

public class DeviceInfo {
    public String clientId = "";
    public String platformAccountId = "";
    public String platformAccountPwd = "";
    public String platformId = "";
    public String platformName = "";
    public String platformBrand = "";
    public String did = "";
    public long recordId = -1;

    /**
     * A missing key gives an empty string through optString; recordId is not read and keeps its -1
     * default.
     */
    public static DeviceInfo fromJson(JSONObject jsonObject) {
        DeviceInfo info = new DeviceInfo();

        info.clientId = jsonObject.optString("client_id");
        info.platformId = jsonObject.optString("platform_id");
        info.platformName = jsonObject.optString("platform_name");
        info.platformBrand = jsonObject.optString("platform_brand");
        info.platformAccountId = jsonObject.optString("platform_account_id");
        info.platformAccountPwd = jsonObject.optString("platform_account_pwd");
        info.did = jsonObject.optString("did");

        return info;
    }

    /**
     * Platform p1 and client c2 give p1_c2; an empty or null platformId gives c2.
     */
    public String getAccountKey() {
        if (!TextUtils.isEmpty(this.platformId)) {
            return this.platformId + "_" + this.clientId;
        } else {
            return this.clientId;
        }
    }
}
