/*
 * Builds and saves one combined controller device from the environment category filled by the
 * earlier pages. `launch` opens a code mode page and passes this class's name along to it,
 * together with the current remote's JSON. `buildSettingList` merges the main device's keys with
 * the keys mapped from the two curtain slots, and copies the main device into a new target device.
 * `saveConfigRequest` runs that build once and then sends the target to the server only while it
 * has no record id.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.env;

import app.util.ApiResponse;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import iclick.remote.ICLickRemoteHelper;

import dialog.AlertDialogBuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateKey16Key17SettingFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKKey16Key17CodeModeFragment;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;

import java.util.ArrayList;
import java.util.List;

import app.remote.DeviceCategory;
import app.remote.RemoteEntry;
import app.remote.RemoteItem;

import org.json.JSONArray;
import org.json.JSONException;

public class EnvActivityTemplateKey16Key17SettingFragment extends ActivityTemplateKey16Key17SettingFragment {

    public static void launch(Context context, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        // Carries the current remote's JSON and this class's name along to the code mode page.
        args.putString("Intents:extra_json_query", ICLickRemoteHelper.currentRemote.json);
        args.putString("Intents:extra_title", context.getString(R.string.title_set_key16_key17));
        args.putString("extra_className", SuperiCLICKKey16Key17CodeModeFragment.class.getName());
        args.putString("SuperiCLICKKey16Key17CodeModeFragment:extra_set_class_name", EnvActivityTemplateKey16Key17SettingFragment.class.getName());
        AdjustPanFragmentHostActivity.start(context, args);
    }

    @Override
    protected ApiResponse saveConfigRequest() {
        buildSettingList();
        // A record id of -1 means the target has not been saved yet. Once it has been saved, this
        // returns code 1 without sending anything.
        if (targetDevice.getRecordIdOrDefault() == -1l) {
            targetDevice.setName = getNameText();
            ApiResponse result = saveConfigToServer(targetDevice);
            if (result.isSuccess()) {
                // On success the target is replaced by the server's copy, so later syncs work with
                // the saved record.
                targetDevice = (DeviceControllerObject) result.result;
            }
            return result;
        }
        ApiResponse result = new ApiResponse();
        result.code = 1;
        return result;
    }

    @Override
    protected void startGuideFlow() {
        DebugLog.debugPrint("EnvActivityTemplateKey16Key17SettingFragment", "startGuildFlow no GuildFlow, just finish");
        // No guide steps follow. The success dialog closes the activity when it is dismissed.
        new AlertDialogBuilder(getActivity()).setDialogListener(new AlertDialogBuilder.DialogListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                EnvActivityTemplateKey16Key17SettingFragment.this.getActivity().finishAfterTransition();
            }
        }).show(getString(R.string.add_supericlick_config_success), getString(android.R.string.ok));
    }

    /**
     * Makes `buildSettingList` run once, so the server's copy stored after saving is not
     * overwritten by a fresh build.
     */
    private boolean settingsLoaded = false;

    protected DeviceCategory.EnvCategory getSettingPair() {
        return (DeviceCategory.EnvCategory) DeviceCategory.forType(getPageConfig().label);
    }

    /**
     * Relies on the main device being set, which the device page checks before it launches this
     * screen.
     */
    protected void buildSettingList() {
        if (settingsLoaded) {
            return;
        }
        List<DeviceKey> deviceKeys = new ArrayList<>(100);
        //解析主设备中的按键
        DeviceCategory.EnvCategory pair = getSettingPair();
        if (pair.primary != null) {
            try {
                // The main device's keys are kept only for key codes up to 10. If its key JSON
                // fails to parse, the error is printed and the build goes on without those keys.
                JSONArray jsonArray = new JSONArray(pair.primary.device.ykMessage);
                List<DeviceKey> keyList = DeviceKey.fromJsonArray(jsonArray);
                for (DeviceKey deviceKey : keyList) {
                    if (deviceKey.keyCode <= 10) {
                        deviceKeys.add(deviceKey);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (pair.secondary != null) {
            // Second slot maps up, stop and down (entry types 100, 101, 102) to key codes 18, 16
            // and 17. For example, entries of types 100 and 102 yield keys 18 and 17.
            for (RemoteEntry entry : pair.secondary.getSubItems()) {
                if (entry.type == 100) {
                    DeviceKey key = entry.copyItem();
                    key.keyCode = 18;
                    deviceKeys.add(key);
                } else if (entry.type == 101) {
                    DeviceKey key = entry.copyItem();
                    key.keyCode = 16;
                    deviceKeys.add(key);
                } else if (entry.type == 102) {
                    DeviceKey key = entry.copyItem();
                    key.keyCode = 17;
                    deviceKeys.add(key);
                }
            }
        }
        if (pair.tertiary != null) {
            // Third slot maps the same entry types to key codes 14, 13 and 15.
            for (RemoteEntry entry : pair.tertiary.getSubItems()) {
                if (entry.type == 100) {
                    DeviceKey key = entry.copyItem();
                    key.keyCode = 14;
                    deviceKeys.add(key);
                } else if (entry.type == 101) {
                    DeviceKey key = entry.copyItem();
                    key.keyCode = 13;
                    deviceKeys.add(key);
                } else if (entry.type == 102) {
                    DeviceKey key = entry.copyItem();
                    key.keyCode = 15;
                    deviceKeys.add(key);
                }
            }
        }

        // Starts from the main device's JSON and resets its record ids, so it counts as a new,
        // unsaved record (the -1 check in `saveConfigRequest`).
        targetDevice = new DeviceControllerObject();
        targetDevice.loadFromJson(pair.primary.device.json);
        targetDevice.resetRecordIds();
        targetDevice.protocolCategory = 11;
        targetDevice.protocolIndex = String.valueOf(1005);
        targetDevice.setName = getString(R.string.env_custom_defalt_device_name);
        targetDevice.bxkLabel = pair.device.getFullName();

        JSONArray ykJson = new JSONArray();
        // Only keys that report themselves valid are written into the target's key message.
        for (DeviceKey item : deviceKeys) {
            if (item.isValid()) {
                ykJson.put(item.toJson());
            }
        }
        targetDevice.ykMessage = ykJson.toString();
        settingsLoaded = true;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        // Pre-fills the same default name used in `buildSettingList`. `saveConfigRequest` reads it
        // back through `getNameText`.
        nameInput.setText(R.string.env_custom_defalt_device_name);

        TextView statusTitle = rootView.findViewById(R.id.display_key_title);
        statusTitle.setText(R.string.title_key_create_status);
        selectRadio(radioKey34);
    }

    @Override
    protected List<DeviceControllerObject> getDevicesToSync() {
        // Only the combined target device is synced. It is whatever `buildSettingList` or the last
        // save left in `targetDevice`.
        List<DeviceControllerObject> all = new ArrayList<>(20);
        all.add(targetDevice);
        return all;
    }

    @Override
    protected RemoteItem createPageConfig() {
        // Label "env" makes `getSettingPair` look up the category by the same label the earlier
        // pages use.
        return new RemoteItem(100, null, "env");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the guard on creation so the list is built again from the current category.
        settingsLoaded = false;
    }
}
