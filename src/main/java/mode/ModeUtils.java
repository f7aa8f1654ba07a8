package mode;

import account.Account;
import app.command.GatewayRequestHelper;
import app.util.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud calls of the support tool, made for one signed-in account: look up device MACs matching
 * what was typed, unbind a device, add a device. Each call blocks; run it off the main thread.
 */
public class ModeUtils {
    private final Account account;

    public ModeUtils(Account account) {
        this.account = account;
    }

    /** MACs of the devices whose MAC contains the given text; empty when none match. */
    public List<String> queryMacList(String mac) throws Exception {
        ApiResponse response = request("app.supporter.device.query", mac);
        if (!response.isSuccess()) {
            throw new Exception(response.message);
        }
        List<String> macs = new ArrayList<>();
        JSONArray array = response.dataArray;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                String found = item != null ? item.optString("mac", "") : array.optString(i, "");
                if (!found.isEmpty() && !macs.contains(found)) {
                    macs.add(found);
                }
            }
        }
        return macs;
    }

    public boolean removeDevice(String mac) throws Exception {
        return request("app.supporter.device.delete", mac).isSuccess();
    }

    public boolean addDevice(String mac) throws Exception {
        return request("app.supporter.device.add", mac).isSuccess();
    }

    private ApiResponse request(String method, String mac) throws Exception {
        JSONObject para = new JSONObject();
        para.put("uid", account.uid);
        para.put("pwd", account.pwd);
        para.put("mac", mac);
        ApiResponse response = GatewayRequestHelper.requestSync(true, GatewayRequestHelper.buildRequest(method, para));
        if (response == null) {
            throw new JSONException("no answer");
        }
        return response;
    }
}
