/*
 * Device description tied to one platform account, so its account key also separates accounts that
 * share a client.
 */
package cloud.velraria;

import android.text.TextUtils;

import org.json.JSONObject;

public class AccountDeviceInfo extends DeviceInfo {

    /**
     * Fills the same fields as DeviceInfo.fromJson but returns this subclass, whose key includes
     * the account id.
     */
    public static AccountDeviceInfo fromJson2(JSONObject jsonObject) {
        AccountDeviceInfo info = new AccountDeviceInfo();

        info.clientId = jsonObject.optString("client_id");
        info.platformId = jsonObject.optString("platform_id");
        info.platformName = jsonObject.optString("platform_name");
        info.platformBrand = jsonObject.optString("platform_brand");
        info.platformAccountId = jsonObject.optString("platform_account_id");
        info.platformAccountPwd = jsonObject.optString("platform_account_pwd");
        info.did = jsonObject.optString("did");

        return info;
    }

    @Override
    public String getAccountKey() {
        // Platform p1, client c2 and account a3 give p1_c2_a3; without a platform id the key is
        // c2_a3.
        if (!TextUtils.isEmpty(this.platformId)) {
            return this.platformId + "_" + this.clientId + "_" + this.platformAccountId;
        } else {
            return this.clientId + "_" +  this.platformAccountId;
        }
    }
}
