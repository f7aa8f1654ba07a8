/*
 * Turns a fetched backup record into in-memory restore state and opens the matching restore
 * screen. It also sends the account-scoped query and restore requests for backups.
 * restorePelriRoOrIclick fills the shared third-party category object: it resets it, picks a
 * branch from the record's category name, and parses the embedded data JSON into devices,
 * shortcuts, scenes or IfThens. It then stores the preferences token and backup id, marks the
 * category connected and launches a fragment. The three request methods build a JSON body from the
 * current account's uid and pwd plus the backup id, and report local JSON failures through the
 * same callback as a code-0 response.
 */
package app.command;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import account.AccountManager;
import account.AccountInfo;
import app.address.AddressInfo;
import app.address.DeviceBase;
import app.common.toast.SmartLinkApplication;
import app.device.command.RalviMex;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.SceneRecord;
import app.remote.DeviceCategory;
import app.remote.ItemCursor;
import app.util.ApiResponse;

import com.jalrolor.app.smartlink.iclick.ui.fragment.backup.iCLICKRecoveryTemplateKey16Key17SettingFragment;
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.PelriRoTemplateCodeModeFragment;
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.backup.PelriRoRestoreTemplateFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupRestoreHelper {
    /**
     * The category is reset before anything is parsed. A record with empty data or an unknown
     * category name still clears earlier state, but it opens no screen. The optional first vararg
     * is forwarded only on the PelriRo path.
     */
    public static void restorePelriRoOrIclick(Context context, ApiResponse response, String ... valueForPelriRo) {
        final DeviceCategory.ThirdPartyCategory category = (DeviceCategory.ThirdPartyCategory) DeviceCategory.forType("thirdPartner");
        category.reset();

        final String category_name = response.data.optString("category", "");
        final String backup_id = response.data.optString("guid", "");
        String category_name2 = category_name;
        // An empty or missing category falls back to iCLICK. Any name other than iCLICK or PelriRo
        // takes neither branch.
        if (category_name2.equals("")) {
            category_name2 = "iCLICK";
        }
        if ("iCLICK".equals(category_name2)) {
            // The backup payload is itself a JSON string nested under data, so it is parsed a
            // second time below.
            final String data = response.data.optString("data", "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray = jsonObject.optJSONArray("remotes");
                    if (jsonArray != null) {
                        category.devices = DeviceBase.parseList(DeviceControllerObject.class, jsonArray);
                    }
                    JSONObject jsonObject1 = jsonObject.optJSONObject("shortcuts");
                    if (jsonObject1 != null) {
                        // shortcuts
                        final List<DeviceKey> shortcuts = new ArrayList<DeviceKey>(4);
                        // Only these four shortcut names are read. Each value is again a
                        // JSON-encoded string. An entry that fails to parse, or whose key fails
                        // isValid, is skipped on its own without dropping the others.
                        String[] shortcutKeys = new String[] { "light_click", "light_press", "media_click", "media_press" };
                        JSONObject keyItem = null;
                        DeviceKey deviceKey = null;
                        for (String s : shortcutKeys) {
                            if (jsonObject1.has(s)) {
                                try {
                                    keyItem = new JSONObject(jsonObject1.getString(s));
                                    deviceKey = DeviceKey.fromJson(keyItem);
                                    if (deviceKey.isValid()) {
                                        shortcuts.add(deviceKey);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The cursor is replaced only when at least one shortcut survived;
                        // otherwise it keeps whatever reset left.
                        if (shortcuts.size() > 0) {
                            DeviceKey.sortKeys(shortcuts);
                            category.cursor = new ItemCursor(shortcuts);
                        }
                    }
                    // These are set before the launch, so they are in place when the screen opens.
                    // A JSONException anywhere above skips both these assignments and the launch.
                    category.token = jsonObject.optString("preferences", "");
                    category.connected = true;
                    // config
                    category.config = new JSONObject();
                    category.config.put("backup_id", backup_id);

                    iCLICKRecoveryTemplateKey16Key17SettingFragment.launch(context, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("PelriRo".equals(category_name2)) {
            final String data = response.data.optString("data", "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A fresh session object is created for every PelriRo restore, replacing any
                    // earlier one. Its scenes and ifThens are left untouched when the matching
                    // array is absent.
                    category.session = new AiHubRecoveryInfo();
                    JSONArray jsonArray = jsonObject.optJSONArray("Scenes");
                    if (jsonArray != null) {
                        category.session.scenes = DeviceBase.parseList(SceneRecord.class, jsonArray);
                    }
                    jsonArray = jsonObject.optJSONArray("IfThens");
                    if (jsonArray != null) {
                        category.session.ifThens = DeviceBase.parseList(RalviMex.class, jsonArray);
                    }
                    category.token = jsonObject.optString("preferences", "");
                    category.connected = true;
                    // config
                    category.config = new JSONObject();
                    category.config.put("backup_id", backup_id);

                    //跳转到SuperRepeater恢复界面
                    Bundle bundle = new Bundle();
                    // The vararg array can be null when a caller passes an explicit null, hence
                    // both checks. Only the first element is used.
                    if (valueForPelriRo != null && valueForPelriRo.length>0) {
                        bundle.putString("extra_super_repeater_json_string", valueForPelriRo[0]);
                    }
                    PelriRoTemplateCodeModeFragment.launch(context, bundle, PelriRoRestoreTemplateFragment.class.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the lookup for one backup id, and the reply arrives through callback. A failure while
     * building the body is reported to callback as a code-0 response instead of being thrown.
     */
    public static void queryBackup(String backupId, final ApiResponse.ApiCallback callback) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            final AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            json.put("uid", accountInfo.uid);
            json.put("pwd", accountInfo.pwd);
            json.put("backup_id", backupId);
            JsonCaller.send("app.device.backup.query", json, callback);
        } catch (JSONException e) {
            final ApiResponse exp = new ApiResponse();
            exp.code = 0;
            exp.message =  SmartLinkApplication.current().getErrorMessage(e);
            callback.onResponse(exp);
        }
    }
    /**
     * Sends the backup id with aihubNickName as label, aihubMac as device_mac and the current
     * home's id. AddressInfo.current is dereferenced, so it must be set.
     */
    public static void restoreAihub(String backupId, String aihubNickName, String aihubMac, final ApiResponse.ApiCallback callback) {

        JSONObject json = null;
        try {
            json = new JSONObject();
            final AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            json.put("uid", accountInfo.uid);
            json.put("pwd", accountInfo.pwd);
            json.put("backup_id", backupId);
            json.put("label", aihubNickName);
            json.put("device_mac", aihubMac);
            json.put("home_id", AddressInfo.current.homeId);
            JsonCaller.sendRequest("app.device.backup.restore.aihub", true, json, callback);
        } catch (JSONException e) {
            final ApiResponse exp = new ApiResponse();
            exp.code = 0;
            exp.message =  SmartLinkApplication.current().getErrorMessage(e);
            callback.onResponse(exp);
        }
    }

    /**
     * Same request shape as restoreAihub, but it sends bxk_label instead of label and device_mac,
     * and calls the device_library method.
     */
    public static void restoreDeviceLibrary(String backupId, String bxkLabel, final ApiResponse.ApiCallback callback) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            final AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            json.put("uid", accountInfo.uid);
            json.put("pwd", accountInfo.pwd);
            json.put("backup_id", backupId);
            json.put("bxk_label", bxkLabel);
            json.put("home_id", AddressInfo.current.homeId);
            JsonCaller.sendRequest("app.device.backup.restore.device_library", true, json, callback);
        } catch (JSONException e) {
            final ApiResponse exp = new ApiResponse();
            exp.code = 0;
            exp.message =  SmartLinkApplication.current().getErrorMessage(e);
            callback.onResponse(exp);
        }
    }
}
