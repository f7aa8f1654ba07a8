/*
 * Builds a new virtual device from the "light" category and saves it once. buildKeyList gathers
 * the keys of the current light and of each added light, and merges their power keys and their
 * ordinary keys into two macro keys. It then adds one key per device at increasing key indexes and
 * writes the result into targetDevice; configLoaded stops this from running twice in one fragment
 * instance. saveConfigRequest calls buildKeyList, then saves the device only while it has no
 * record id. getDevicesToSync and ensureShortcutList read targetDevice and shortcutKey, which
 * buildKeyList sets.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.light;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.remote.DeviceCategory;
import app.remote.ItemCursor;
import app.remote.RemoteEntry;
import app.remote.RemoteItem;
import app.util.ApiResponse;
import app.util.DebugLog;
import iclick.remote.ICLickRemoteHelper;

import dialog.AlertDialogBuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateKey16Key17SettingFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKKey16Key17CodeModeFragment;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class LightActivityTemplateKey16Key17SettingFragment extends ActivityTemplateKey16Key17SettingFragment {
    private static final String TAG = "LightActivityTemplateKey16Key17SettingFragment";
    //目标设备及其按键是否已生成
    private boolean configLoaded = false;

    /**
     * Set by buildKeyList to the current light's type 2 entry; ensureShortcutList copies it for
     * the first shortcut key.
     */
    private RemoteEntry shortcutKey = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes buildKeyList run again for each new fragment instance.
        configLoaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_template_keysetting_fragment, container, false);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nameInput.setText(R.string.light_device_default_name);
    }

    @Override
    protected List<DeviceControllerObject> getDevicesToSync() {
        // The order is the current light, then each added light in list order, then the built
        // target device; 20 is only the initial capacity.
        List<DeviceControllerObject> deviceControllerObjectList = new ArrayList<>(20);
        DeviceCategory.LightCategory lightCategory = DeviceCategory.LightCategory.forName(getPageConfig().label);
        deviceControllerObjectList.add(lightCategory.current.device);
        for (RemoteItem item : lightCategory.getItemList()) {
            deviceControllerObjectList.add(item.device);
        }
        deviceControllerObjectList.add(targetDevice);
        return deviceControllerObjectList;
    }

    @Override
    protected void ensureShortcutList() {
        // Built only when the category has no cursor yet, so a cursor set earlier is kept. The
        // first key copies shortcutKey with key code 16 and the second is a fresh key with code
        // 32. shortcutKey must already be set by buildKeyList before this runs.
        if (!getCategory().hasItemCursor()) {
            List<DeviceKey> shortcutItemList = new ArrayList<>();

            DeviceKey shortcutKey16 = shortcutKey.copyItem();
            shortcutKey16.keyCode = 16;
            DebugLog.debugPrint(TAG, "getActivityShortcutDeviceKeyObjectList add new SHORTCUT_16_SHORT " + shortcutKey16);
            shortcutItemList.add(shortcutKey16);

            DeviceKey shortcutKey16Long = createDeviceKey();
            shortcutKey16Long.keyCode = 32;
            DebugLog.debugPrint(TAG, "getActivityShortcutDeviceKeyObjectList add new SHORTCUT_16_LONG " + shortcutKey16Long);
            shortcutItemList.add(shortcutKey16Long);

            getCategory().cursor = new ItemCursor(shortcutItemList);
        }
        super.ensureShortcutList();
    }

    @Override
    protected void startGuideFlow() {
        // Lights have no guide steps: a confirm dialog is shown, and its OK closes the activity.
        DebugLog.debugPrint(TAG, "startGuildFlow no GuildFlow, just finish");
        new AlertDialogBuilder(getActivity()).setDialogListener(new AlertDialogBuilder.DialogListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                super.onConfirm(dialog);
                getActivity().finishAfterTransition();
            }
        }).show(getString(R.string.save_key_setting_success_confirm), getString(android.R.string.ok));
    }

    /**
     * 生成目标设备及其按键配置
     */
    protected void buildKeyList() {
        // Runs once per instance; later calls keep the targetDevice already there, including the
        // one replaced after a successful save.
        if (!configLoaded) {
            List<DeviceKey> deviceKeyObjectList = new ArrayList<DeviceKey>(100);
            DeviceCategory.LightCategory lightCategory = DeviceCategory.LightCategory.forName(getPageConfig().label);
            //1.main page的按键
            List<RemoteEntry> devicePower = new ArrayList<>(100);//设备中的电源Key
            List<RemoteEntry> deviceOnlyKey = new ArrayList<>(100);//设备中的普通Key
            // Entries are sorted by type: -1 goes to the power list, 0 to the ordinary list, and 2
            // becomes shortcutKey; other types are dropped. Added lights contribute only -1 and 0
            // entries, after the current light's.
            for (RemoteEntry entry : lightCategory.current.getSubItems()) {
                if (entry.type == -1) {
                    devicePower.add(entry);
                } else if (entry.type == 0) {
                    deviceOnlyKey.add(entry);
                } else if (entry.type == 2) {
                    shortcutKey = entry;
                }
            }
            //2.其余设备的按键
            for (RemoteItem item : lightCategory.getItemList()) {
                for (RemoteEntry remoteEntry : item.getSubItems()) {
                    if (remoteEntry.type == -1) {
                        devicePower.add(remoteEntry);
                    } else if (remoteEntry.type == 0) {
                        deviceOnlyKey.add(remoteEntry);
                    }
                }
            }
            //将两个keys去除重复的
            Set<Object> keySet = new HashSet<>(100);
            List<RemoteEntry> removeDupKeyList = new ArrayList<>(100);
            keySet.clear();
            removeDupKeyList.clear();
            List<DeviceKey> groupKeyList = new ArrayList<>(100);
            // Deduplicates by keyOf(), and the first entry with a given key wins. Since the
            // current light's entries were added first, its key is kept over an identical one from
            // an added light.
            for (RemoteEntry entry : devicePower) {
                if (keySet.contains(entry.keyOf())) {
                    DebugLog.logMessage(TAG, "saveConfigFlowProgress 全开宏发现有电源键值相同的，我们忽略 " + entry.item.values.get(0).toString());
                } else {
                    DebugLog.debugPrint(TAG, "saveConfigFlowProgress 全开宏增加电源键 " + entry.item.values.get(0).toString());
                    keySet.add(entry.keyOf());
                    removeDupKeyList.add(entry);
                }
            }
            groupKeyList.clear();
            for (RemoteEntry entry : removeDupKeyList) {
                DeviceKey deviceKey = entry.copyItem();
                // Each name gets its device's alias or name as a prefix, so device Hall with key
                // Power gives HallPower and keys from different lights can be told apart in the
                // macro.
                deviceKey.name = deviceKey.device.getAliasOrName() + deviceKey.name;
                groupKeyList.add(deviceKey);
            }
            // The deduplicated power keys form the first macro, under mapKeyCode(2).
            DeviceKey allOnGroupKey = DeviceKey.createMacroKey(ActivityTemplateKey16Key17SettingFragment.mapKeyCode(2), getString(R.string.group_key_0_default_test), groupKeyList);

            // Both are cleared so the ordinary-key pass starts with no keys marked as seen.
            keySet.clear();
            removeDupKeyList.clear();
            for (RemoteEntry entry : deviceOnlyKey) {
                if (keySet.contains(entry.keyOf())) {
                    DebugLog.logMessage(TAG, "saveConfigFlowProgress 全开宏发现有电源键值相同的，我们忽略 " + entry.item.values.get(0).toString());
                } else {
                    DebugLog.debugPrint(TAG, "saveConfigFlowProgress 全开宏增加电源键 " + entry.item.values.get(0).toString());
                    keySet.add(entry.keyOf());
                    removeDupKeyList.add(entry);
                }
            }
            groupKeyList.clear();
            for (RemoteEntry entry : removeDupKeyList) {
                DeviceKey deviceKey = entry.copyItem();
                deviceKey.name = deviceKey.device.getAliasOrName() + deviceKey.name;
                groupKeyList.add(deviceKey);
            }
            // The ordinary keys form the second macro, under mapKeyCode(1); the power macro is
            // still added to the list first.
            DeviceKey allOnGroupKey1 = DeviceKey.createMacroKey(ActivityTemplateKey16Key17SettingFragment.mapKeyCode(1), getString(R.string.group_key_0_default_test1), groupKeyList);

            deviceKeyObjectList.add(allOnGroupKey);
            deviceKeyObjectList.add(allOnGroupKey1);

            //3.再加上电源键及其他按键
            deviceKeyObjectList.add(DeviceKey.createDeviceKey(getActivity(), 3, lightCategory.current.device));
            int keyIndex = 4;
            for (RemoteItem item : lightCategory.getItemList()) {
                deviceKeyObjectList.add(DeviceKey.createDeviceKey(getActivity(), keyIndex++, item.device));
                // After the seventh added light takes index 10, the counter reaches 11 and jumps
                // to 40 on a full modern remote, otherwise to 100, where it simply counts up.
                if (keyIndex == 11) {
                    if (ICLickRemoteHelper.isFullModernRemote(ICLickRemoteHelper.currentRemote)) {
                        keyIndex = 40;
                    } else {
                        keyIndex = 100;
                    }
                }
                // In the 40 to 99 range, a counter ending in 0 is moved on by two, so 40 becomes
                // 42 and 50 becomes 52: the eighth light gets 42 and the sixteenth gets 52.
                if (keyIndex >= 40 && keyIndex < 100) {
                    int idx = keyIndex % 10;
                    DebugLog.debugPrint(TAG, "saveConfigFlowProgress keyIndex=" + keyIndex + ", delta=" + idx);
                    if (idx == 0) {
                        //跳过整十的位置
                        keyIndex += 2;
                        DebugLog.debugPrint(TAG, "saveConfigFlowProgress new keyIndex=" + keyIndex);
                    }
                }
            }

            // targetDevice starts as a copy loaded from the current light's JSON; its record ids
            // are reset and its protocol fields, icon and name are overwritten with fixed values.
            targetDevice = new DeviceControllerObject();
            targetDevice.loadFromJson(lightCategory.current.device.json);
            targetDevice.resetRecordIds();
            targetDevice.protocolType = String.valueOf(21);
            targetDevice.deviceIcon = ICLickRemoteHelper.getDeviceIconUrl(21);
            //控制设备还是固定为11
            targetDevice.protocolCategory = 11;
            targetDevice.protocolIndex = String.valueOf(1006);
            targetDevice.setName = getString(R.string.light_device_default_name);
            // bxkLabel comes from the category's own device, not from the current light.
            targetDevice.bxkLabel = lightCategory.device.getFullName();
            JSONArray jsonArray = new JSONArray();
            for (DeviceKey deviceKey : deviceKeyObjectList) {
                // Keys failing isValid are left out, so the stored JSON array can be shorter than
                // deviceKeyObjectList.
                if (deviceKey.isValid()) {
                    jsonArray.put(deviceKey.toJson());
                }
            }
            targetDevice.ykMessage = jsonArray.toString();
            configLoaded = true;
        }
    }

    @Override
    protected ApiResponse saveConfigRequest() {
        // Called first so that targetDevice exists before its record id is read.
        buildKeyList();
        //设备只有一次保存为初次保存
        if (targetDevice.getRecordIdOrDefault() == -1) {
            // The name typed by the user replaces the default set in buildKeyList, and only on
            // this first save.
            targetDevice.setName = getNameText();
            ApiResponse apiResponse = saveConfigToServer(targetDevice);
            if (apiResponse.isSuccess()) {
                //更新保存好id的设备到自定义的协议配置中
                targetDevice = (DeviceControllerObject) apiResponse.result;
            }
            // On failure targetDevice is left as it was, so a later call tries the save again.
            return apiResponse;
        } else {
            // Once the device has a record id, no request is sent; a response with code 1 is built
            // locally.
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.code = 1;
            return apiResponse;
        }
    }

    @Override
    protected RemoteItem createPageConfig() {
        // Label "light" selects the same category the light config screens fill.
        return new RemoteItem(100, null, "light");
    }

    @Override
    protected void selectRadio(CompoundButton compoundButton) {
    }

    public static void startKey16Setting(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The current remote's JSON goes along as the query. The host shows
        // SuperiCLICKKey16Key17CodeModeFragment and gives it this class's name under its own key.
        bundle.putString("Intents:extra_json_query", ICLickRemoteHelper.currentRemote.json);
        bundle.putString("Intents:extra_title", context.getString(R.string.light_default_example_key16_setting_title));
        bundle.putString("extra_className", SuperiCLICKKey16Key17CodeModeFragment.class.getName());
        bundle.putString("SuperiCLICKKey16Key17CodeModeFragment:extra_set_class_name", LightActivityTemplateKey16Key17SettingFragment.class.getName());
        AdjustPanFragmentHostActivity.start(context, bundle);
    }
}
