/*
 * Hosts a web page in a JS-bridge browser and waits for the page to store data under the key
 * "ActivityResult". That payload is an API response whose data may hold remotes, kept remotes,
 * shortcut keys and a PelriRo recovery block. handleActivityResult keeps the host activity,
 * finishes the page and parses on a new thread. There, prepareSyncFlow saves remotes through
 * ControllerManager and saves scenes and rules through the content resolver. It fills the
 * third-party DeviceCategory, then posts openSettingPage to the main thread, which picks a hub or
 * plain setting page from the recovery block.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner;

import app.util.ApiResponse;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.address.DeviceBase;

import app.common.toast.SmartLinkApplication;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKKey16Key17CodeModeFragment;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.fragment.JsBridgeBrowserFragment;

import app.command.AiHubRecoveryInfo;
import app.command.ControllerManager;

import app.remote.DeviceCategory;
import app.remote.ItemCursor;

import iclick.remote.ICLickRemoteHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrolor.app.smartlink.R;

/**
 * 在网页中获取设备等数据，页面返回数据后原生界面同步遥控器、快捷键、场景和自动化规则等数据
 */
public class ActivityBrandTemplateJSBridgeConfigFragment extends JsBridgeBrowserFragment {
    // The host taken when the result comes: it is finished then, and the fragment may be detached
    // before the sync ends, so the setting page is opened from it.
    private Activity hostActivity;

    /**
     * Builds the extras for hosting this fragment. The name is added only when it is non-empty,
     * the URL is added as given, and desktop-site mode and the action bar are both turned off.
     */
    public static Bundle buildArguments(String url, String name) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(name)) {
            bundle.putString("Intents:extra_name", name);
        }
        bundle.putString("extra_className", ActivityBrandTemplateJSBridgeConfigFragment.class.getName());
        bundle.putBoolean("QADKBrowserFragment:extra_desktopsite", false);
        bundle.putBoolean("extra_showActionBar", false);
        bundle.putString("Intents:extra_uri", url);

        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * 同步数据处理完毕后，跳转到设定页面
     */
    private void openSettingPage(DeviceCategory.ThirdPartyCategory category) {
        // Runs on the main thread after prepareSyncFlow has saved everything. It starts the next
        // screen from the kept hostActivity.
        dismissProgressDialog();
        Bundle extras = new Bundle();
        // The JSON of the remote currently held by ICLickRemoteHelper is passed on as the query.
        // When there is none, that extra is left out.
        DeviceBase currentRemote = ICLickRemoteHelper.currentRemote;
        if (currentRemote != null) {
            extras.putString("Intents:extra_json_query", currentRemote.json);
        }
        // The Bundle was just created and holds at most the query, so this check always passes and
        // the detail title is always put.
        if (!extras.containsKey("Intents:extra_title")) {
            extras.putString("Intents:extra_title", hostActivity.getString(R.string.title_bxk_detail));
        }

        extras.putString("extra_className", SuperiCLICKKey16Key17CodeModeFragment.class.getName());

        // The hub page is chosen only for a session with a non-empty device MAC and at least one
        // scene or rule. For example, a session with a MAC but no scenes or rules, or no session
        // at all, gets the plain page.
        if (category.session != null
                && !TextUtils.isEmpty(category.session.deviceMac)
                && (category.session.hasScenes() || category.session.hasIfThens())) {
            extras.putString("SuperiCLICKKey16Key17CodeModeFragment:extra_set_class_name", ActivityBrandTemplateKey16Key17AndHubSettingFragment.class.getName());
        } else {
            extras.putString("SuperiCLICKKey16Key17CodeModeFragment:extra_set_class_name", ActivityBrandTemplateKey16Key17SettingFragment.class.getName());
        }
        AdjustPanFragmentHostActivity.start(hostActivity, extras);
    }

    //子线程执行
    private void prepareSyncFlow(String apiMessage) {
        // The category is looked up by type and reset before this run sets its devices, cursor and
        // session.
        DeviceCategory.ThirdPartyCategory category = (DeviceCategory.ThirdPartyCategory) DeviceCategory.forType("thirdPartner");
        category.reset();

        ApiResponse response = ApiResponse.parse(apiMessage);
        Account account = AccountManager.getInstance().getCurrentAccount();

        ContentResolver contentResolver = SmartLinkApplication.current().getContentResolver();

        // On a failed response nothing is parsed or saved, but the setting page is still opened at
        // the end.
        if (response.isSuccess()) {
            JSONObject jsonObject = response.data;
            JSONArray remotes = jsonObject.optJSONArray("remotes");


            if (remotes != null) {
                int savedCount = 0;
                List<DeviceControllerObject> items = DeviceBase.parseList(DeviceControllerObject.class, remotes);
                // Only the "remotes" list becomes category.devices. Kept remotes are saved below
                // but never added to it.
                category.devices = items;
                // An empty "remotes" array has no last remote; nothing is saved then.
                DeviceControllerObject lastRemote = items.isEmpty() ? null : items.get(items.size() - 1);
                for (DeviceControllerObject remote : category.devices) {
                    //保存最后一个遥控器时传入true
                    boolean isLastRemote = remote == lastRemote;
                    boolean saved = ControllerManager.getInstance().addOrUpdateSmartDeviceSorted(remote, isLastRemote);
                    if (saved) {
                        savedCount++;
                    }
                }
                DebugLog.debugPrint("ActivityBrandTemplateJSBridgeConfigFragment", "prepareSyncFlow remotes savedCount=" + savedCount);
            }

            JSONArray keepRemotes = jsonObject.optJSONArray("keep_remotes");

            // An empty keep_remotes array is skipped here, which keeps items.get(size - 1) from
            // running on an empty list.
            if (keepRemotes != null && keepRemotes.length() > 0) {
                int savedCount = 0;
                List<DeviceControllerObject> items = DeviceBase.parseList(DeviceControllerObject.class, keepRemotes);
                DeviceControllerObject lastRemote = items.get(items.size() - 1);
                for (DeviceControllerObject remote : items) {
                    boolean isLastRemote = remote == lastRemote;
                    boolean saved = ControllerManager.getInstance().addOrUpdateSmartDeviceSorted(remote, isLastRemote);
                    if (saved) {
                        savedCount++;
                    }
                }
                DebugLog.debugPrint("ActivityBrandTemplateJSBridgeConfigFragment", "prepareSyncFlow keep_remotes savedCount=" + savedCount);

            }

            JSONObject shortcuts = jsonObject.optJSONObject("shortcuts");
            if (shortcuts != null) {
                // Holds at most four shortcuts, one per fixed name. A name that is absent or whose
                // value fails to parse is skipped, and a key that is not valid is dropped.
                List<DeviceKey> allShortcuts = new ArrayList<DeviceKey>(4);
                String[] shortcutKeys = new String[]{
                        "light_click",
                        "light_press",
                        "media_click",
                        "media_press"};
                for (String shortcutKey : shortcutKeys) {
                    if (shortcuts.has(shortcutKey)) {
                        try {
                            DeviceKey shortcut = DeviceKey.fromJson(new JSONObject(shortcuts.getString(shortcutKey)));
                            if (shortcut.isValid()) {
                                allShortcuts.add(shortcut);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The cursor is set only when at least one valid shortcut was found, and only
                // after sorting. Otherwise the category keeps whatever reset left.
                if (allShortcuts.size() > 0) {
                    DeviceKey.sortKeys(allShortcuts);
                    category.cursor = new ItemCursor(allShortcuts);
                }
            }

            JSONObject pelriRoInfo = jsonObject.optJSONObject("PelriRo");
            if (pelriRoInfo != null) {
                // Parsed with the current account. Its scenes and rules are saved here, and its
                // MAC later chooses the setting page.
                category.session = AiHubRecoveryInfo.parse(pelriRoInfo, account);
                DebugLog.debugPrint("ActivityBrandTemplateJSBridgeConfigFragment", "prepareSyncFlow pelriRoInfo.device_mac=" + category.session.deviceMac);
                if (category.session.hasScenes()) {
                    int saveCount = DeviceBase.saveList(category.session.scenes, contentResolver, null);
                    DebugLog.debugPrint("ActivityBrandTemplateJSBridgeConfigFragment", "prepareSyncFlow saveSceneList savedCount=" + saveCount);
                }

                if (category.session.hasIfThens()) {
                    int saveCount = DeviceBase.saveList(category.session.ifThens, contentResolver, null);
                    DebugLog.debugPrint("ActivityBrandTemplateJSBridgeConfigFragment", "prepareSyncFlow saveRalviMexObjectList savedCount=" + saveCount);
                }

            }

        }

        // Reached on every path, whether the response succeeded or not. openSettingPage is posted
        // to the main thread because it dismisses the dialog and starts an activity.
        SmartLinkApplication.current().runOnMainThread(() -> openSettingPage(category));


    }


    @Override
    public String storeData(String dataKey, String dataValue) {
        DebugLog.debugPrint("ActivityBrandTemplateJSBridgeConfigFragment", "funcName=" + dataKey + ", data=" + dataValue);
        if ("ActivityResult".equals(dataKey)) {
            handleActivityResult(dataValue);
        }

        return "ok";
    }

    /**
     * 收到同步数据后在子线程加工数据，加工完毕后回到主线程打开设定页面
     */
    protected void handleActivityResult(String apiMessage) {
        // Order matters here: the activity is kept before finishWithResult, and only then does the
        // parsing thread start.
        hostActivity = getActivity();
        finishWithResult("");
        new Thread(() -> prepareSyncFlow(apiMessage)).start();
    }
}
