/*
 * Saves a remote whose single shortcut key gets code 16, 32, 17 or 34 from four radio choices,
 * then pushes it to the device. A save tap with a name starts a chain: if the category has no
 * device, the user first picks a room, which onRoomChoose picks up. Then saveConfigRequest runs as
 * a TaskRunner task, and onSaveConfigFinished either shows the error or calls startSyncToIclick,
 * which copies the getDevicesToSync devices and waits for CopyDeviceFinishEvent, or skips ahead
 * when there are none. onRemotesSyncFinished builds the shortcut cursor and starts the remote add;
 * showSyncResultDialog walks that cursor until it runs out, posts a shortcut-finish event and
 * finishes the activity. shortcutSavePending and remotesSynced let a repeated save tap resume from
 * the pending step instead of starting over.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate;

import app.util.TaskRunner;
import app.util.ApiResponse;
import app.util.DebugLog;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.address.AddressInfo;
import app.address.DeviceBase;

import account.AccountManager;
import account.AccountInfo;

import app.common.toast.SmartLinkApplication;
import dialog.AlertDialogBuilder;
import event.DeviceChangeEvent;
import app.util.RequestHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.themefavor.iCLICKKey16Key17SettingFragment;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;

import event.CopyDeviceFinishEvent;
import event.RoomChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.remote.ItemCursor;
import app.remote.DeviceCategory;
import app.remote.RemoteItem;
import app.remote.RemoteEntry;

import app.command.ControllerManager;

import iclick.remote.ICLickRemoteHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.edit.GatewayRequestHelper;

/**
 * remote键位设置界面
 */
public abstract class ActivityTemplateKey16Key17SettingFragment extends iCLICKKey16Key17SettingFragment {
    public static final DeviceControllerObject defaultDevice = new DeviceControllerObject();
    /**
     * Lazily created by getPageConfig; its label selects the DeviceCategory that holds the target
     * device and the shortcut cursor.
     */
    private RemoteItem pageConfig;

    /**
     * Set when shortcut syncing starts and cleared when the cursor is exhausted; while it is set,
     * the save button resumes syncing instead of saving again.
     */
    private boolean shortcutSavePending=false;
    /**
     * Set once the device copy has completed or was found unnecessary; later calls to
     * startSyncToIclick go straight to onRemotesSyncFinished.
     */
    private boolean remotesSynced=false;

    /**
     * Saving cannot go ahead without a device in the category, since saveConfigToServer reads its
     * display name. Instead the user is sent to room choice, and onRoomChoose resumes the save.
     */
    private void startSaveFlow() {
        DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "startSaveFlow");
        if (getCategory().device == null) {
            new AlertDialogBuilder(getActivity()).setMessage(R.string.string_tip_choose_room_region)
                    .setNegativeButton(getString(android.R.string.cancel))
                    .setPositiveButton(getString(android.R.string.ok)).setDialogListener(new AlertDialogBuilder.DialogListener(){
                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    super.onPositiveClick(dialog);
                    Bundle bundle = new Bundle();
                    bundle.putInt("RoomChooseFragment:extra_action_id", 9);
                    RoomChooseFragment.launch(getActivity(), bundle);
                }
            }).show();
        } else {
            startSaveConfigInternal();
        }
    }

    /**
     * Translates raw key types to the codes this remote uses; several raw types share a code, such
     * as 3001 and 1001, which both give 7.
     */
    public  static final HashMap<Integer, Integer> keyTypeMap = new HashMap<>(39);

    static {
        keyTypeMap.put(1, 1);
        keyTypeMap.put(3000, 2);
        keyTypeMap.put(2, 2);
        keyTypeMap.put(3, 3);
        keyTypeMap.put(4, 4);
        keyTypeMap.put(3001, 7);
        keyTypeMap.put(3002, 9);
        keyTypeMap.put(11, 11);
        keyTypeMap.put(12, 12);
        keyTypeMap.put(13, 13);
        keyTypeMap.put(14, 14);
        keyTypeMap.put(15, 15);
        keyTypeMap.put(16, 16);
        keyTypeMap.put(17, 17);
        keyTypeMap.put(18, 18);
        keyTypeMap.put(1001, 7);
        keyTypeMap.put(1002, 8);
        keyTypeMap.put(1003, 3);
        keyTypeMap.put(1004, 4);
        keyTypeMap.put(2001, 9);
        keyTypeMap.put(2002, 10);
        keyTypeMap.put(2003, 5);
        keyTypeMap.put(2004, 6);
    }

    /**
     * rawType must be one of the keys put in the static block, because the Integer from get is
     * unboxed and a missing entry throws NullPointerException. Example: mapKeyCode(2003) returns
     * 5.
     */
    public static int mapKeyCode(final int rawType) {
        return keyTypeMap.get(rawType);
    }

    /**
     * The same lookup, keyed by the entry's type field and with the same precondition.
     */
    public static int mapShortcutKey(final RemoteEntry btn) {
        return keyTypeMap.get(btn.type);
    }

    //准备好快捷按钮数据，只初始化一次
    protected void ensureShortcutList() {
        if (!getCategory().hasItemCursor()) {
            // 准备快捷钮的数据
            DeviceKey key = createDeviceKey();
            if (key != null) {
                List<DeviceKey> keys = new ArrayList<>();
                keys.add(key);
                getCategory().cursor = new ItemCursor(keys);
            } else {
                getCategory().cursor = new ItemCursor(Collections.emptyList());
            }
        }
    }

    /**
     * Reached from startSyncToIclick or from the copy-finished event.
     */
    protected void onRemotesSyncFinished() {
        ensureShortcutList();
        if (getCategory().hasItemCursor()) {
            DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "onRemotesSyncFinished hasShortcuts saveShortcutFlow");
            // Marked before startRemoteAdd so that a later save tap resumes the shortcut step.
            shortcutSavePending =true;
            startRemoteAdd();
        } else {
            DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "onRemotesSyncFinished startOtherFlow");
            startOtherFlow();
        }
    }

    // 执行保存数据
    protected ApiResponse saveConfigToServer(DeviceControllerObject deviceObject) {
        ApiResponse deviceOperateRepeater;
        try {
            AccountInfo account = AccountManager.getInstance().getAccountInfo();
            JSONObject params = new JSONObject();
            DeviceCategory category = getCategory();
            params.put("uid", account.uid);
            params.put("pwd", account.pwd);
            params.put("home_id", AddressInfo.current.homeId);
            params.put("record_id", deviceObject.recordId);
            params.put("device_mac", deviceObject.mac);
            params.put("device_pinpai", deviceObject.brand);
            params.put("protocol_index", deviceObject.protocolIndex);
            params.put("isStudy", deviceObject.isStudy);
            params.put("device_name", deviceObject.deviceName);
            params.put("device_setname", deviceObject.setName);
            params.put("device_icon", deviceObject.deviceIcon);
            // An empty or null type falls back to "20", the same type createRemoteDevice assigns.
            if (TextUtils.isEmpty(deviceObject.deviceType)) {
                params.put("device_type", "20");
            } else {
                params.put("device_type", deviceObject.deviceType);
            }
            // Requires the category's device to be set, which startSaveFlow checks before saving.
            params.put("bxk_label", category.device.getDisplayName());
            params.put("iclick_bt_mac", deviceObject.btMac);
            params.put("ykmessageStr", deviceObject.ykMessage);
            params.put("protocol_type", deviceObject.protocolType);
            params.put("keymap", deviceObject.keymap);
            params.put("device_protocol_category", deviceObject.protocolCategory);
            params.put("device_protocol", deviceObject.protocol);
            params.put("modbus_address", deviceObject.modbusAddress);

            final String action = "xygj.iclick.add.yk.activity";
            params.put("allowSameName", false);

            JSONObject req = GatewayRequestHelper.buildRequestChecked(action, params, false);
            deviceOperateRepeater = GatewayRequestHelper.requestSync(false, req);
            if (!deviceOperateRepeater.isSuccess()) {
                return deviceOperateRepeater;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ApiResponse errorResult = new ApiResponse();
            errorResult.message = SmartLinkApplication.current().getExceptionMessage(e);
            return errorResult;
        }
        try {
            // deviceOperateRepeater is certain to be assigned here, because a failed request or a
            // JSON error has already returned above.
            DeviceControllerObject deviceControllerObjectResponse = DeviceBase.fromJson(DeviceControllerObject.class, deviceOperateRepeater.data);
            ControllerManager.getInstance().addOrUpdateSmartDevice(deviceControllerObjectResponse);
            deviceOperateRepeater.result = deviceControllerObjectResponse;

            DeviceChangeEvent event = new DeviceChangeEvent();
            event.data = deviceControllerObjectResponse;
            event.source = ActivityTemplateKey16Key17SettingFragment.class.getName();
            // A recordId of -1 posts an add event; any other value posts an update.
            event.eventId = deviceObject.recordId == -1 ? R.id.event_device_add : R.id.event_device_update;
            DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "saveConfig " + "通知 RefreshEventResult事件 " + deviceControllerObjectResponse.getDisplayName());
            EventBus.getDefault().post(event);
        } catch (Exception ex) {
            deviceOperateRepeater.code = -1;
            deviceOperateRepeater.message = SmartLinkApplication.current().getExceptionMessage(ex);
            ex.printStackTrace();
        }
        return deviceOperateRepeater;
    }

    // 保存后的动作
    protected void onSaveConfigFinished(ApiResponse serviceResultObject) {
        DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "saveConfigFlowFinish() serviceResultObject.isOpSuccessfully()" + serviceResultObject.isSuccess());
        hideLoading();
        if (!serviceResultObject.isSuccess()) {
            SmartLinkApplication.current().showToast(getActivity(), serviceResultObject.message);
        } else {
            startSyncToIclick();
        }
    }

    protected abstract ApiResponse saveConfigRequest();

    /**
     * When there are devices to copy, the flow pauses here, and the copy activity's completion
     * arrives as CopyDeviceFinishEvent, which sets remotesSynced and continues. When there are
     * none, the flag is set at once so a later retry skips the copy.
     */
    protected void startSyncToIclick() {
        if (!remotesSynced) {
            final List<DeviceControllerObject> needSyncDeviceList = getDevicesToSync();
            if (needSyncDeviceList.size() > 0) {
                DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "startSyncToiCLICKFlow() startSyncDeviceGroupToiCLICK needSyncDeviceList.size=" + needSyncDeviceList.size());
                iCLICKCopyDeviceToRemoteActivity.startSyncDeviceGroup(getActivity(), needSyncDeviceList, null, null);
            } else {
                remotesSynced=true;
                DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "startSyncToiCLICKFlow() needSyncDeviceList.size() == 0 onRemotesSyncFinished");
                onRemotesSyncFinished();
            }
        } else {
            DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "startSyncToiCLICKFlow() isSyncRemotesFinished == true onRemotesSyncFinished");
            onRemotesSyncFinished();
        }
    }

    protected abstract List<DeviceControllerObject> getDevicesToSync();

    /**
     * Radio whose id saveKeyData turns into the key code; bindViews starts it as radioKey17.
     */
    private CompoundButton selectedRadio;
    /**
     * Unchecks all four before checking the target, so exactly one stays checked whether it was
     * reached by a radio tap or a container tap.
     */
    protected void selectRadio(CompoundButton radio) {
        radioKey16.setChecked(false);
        radioKey32.setChecked(false);
        radioKey17.setChecked(false);
        radioKey34.setChecked(false);
        selectedRadio = radio;
        selectedRadio.setChecked(true);
    }

    protected RadioButton radioKey16;
    protected RadioButton radioKey32;

    protected RadioButton radioKey17;
    protected RadioButton radioKey34;

    protected EditText nameInput;
    /**
     * The radios map to key codes in saveKeyData: key_choosed_1 to 16, key_choosed_2 to 32,
     * key_choosed_3 to 17 and key_choosed_4 to 34. Each row container also selects its radio
     * through onClick, as the save button does for saving.
     */
    @Override
    protected void bindViews(View base) {
        // Reacts only to a radio becoming checked; the unchecks made inside selectRadio are
        // ignored.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectRadio(buttonView);
                }
            }
        };
        radioKey16 = ((RadioButton) base.findViewById(R.id.key_choosed_1));
        radioKey32 = ((RadioButton) base.findViewById(R.id.key_choosed_2));
        radioKey17 = ((RadioButton) base.findViewById(R.id.key_choosed_3));
        radioKey34 = ((RadioButton) base.findViewById(R.id.key_choosed_4));
        radioKey16.setOnCheckedChangeListener(listener);
        radioKey32.setOnCheckedChangeListener(listener);
        radioKey17.setOnCheckedChangeListener(listener);
        radioKey34.setOnCheckedChangeListener(listener);

        base.findViewById(R.id.key_16_16_container).setOnClickListener(this);
        base.findViewById(R.id.key_16_32_container).setOnClickListener(this);
        base.findViewById(R.id.key_17_16_container).setOnClickListener(this);
        base.findViewById(R.id.key_17_34_container).setOnClickListener(this);

        base.findViewById(R.id.activity_button_save).setOnClickListener(this);

        nameInput = ((EditText) base.findViewById(R.id.editText));
        // Default choice, which gives key code 17.
        selectRadio(radioKey17);
    }

    /**
     * Ends the flow by closing the hosting activity.
     */
    protected void startGuideFlow() {
        DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "startGuildFlow");
        // 结束页面
        getActivity().finish();
    }

    protected void startOtherFlow() {
        startGuideFlow();
    }

    // 开始保存
    protected void startSaveConfigInternal() {
        DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "startSaveConfigInternalFlow");
        showProgress("");
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public Object doInBackground() {
                return ActivityTemplateKey16Key17SettingFragment.this.saveConfigRequest();
            }

            @Override
            public void onPostExecute(Object result) {
                ActivityTemplateKey16Key17SettingFragment.this.onSaveConfigFinished((ApiResponse) result);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onRequestStart() {

            }
        });
    }

    /**
     * Called after each shortcut sync. A timeout or error message is shown and the flow stops
     * there, leaving shortcutSavePending set so a save tap retries. With no message the cursor
     * decides: once exhausted, the shortcut-finish event is posted and the activity ends;
     * otherwise the next shortcut is synced.
     */
    @Override
    protected void showSyncResultDialog(final String overtimeMsg, final String errorMsg) {
        DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "activityShortcutSetFinished overtimeMsg=" + overtimeMsg + ", errorMsg=" + errorMsg);
        if (!TextUtils.isEmpty(overtimeMsg)) {
            SmartLinkApplication.current().showToast(getActivity(), overtimeMsg);
        } else if (!TextUtils.isEmpty(errorMsg)) {
            SmartLinkApplication.current().showToast(getActivity(), errorMsg);
        } else {
            if (!getCategory().cursor.hasCurrent()) {
                shortcutSavePending=false;
                //所有快捷建都已经处理完成
                DeviceChangeEvent event = new DeviceChangeEvent();
                event.eventId = R.id.event_shortcut_sync_finish;
                EventBus.getDefault().post(event);
                startOtherFlow();
            } else {
                // 继续同步下一个快捷键
                DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "activityShortcutSetFinished activityShortcuts hasNext sync2iCLICKRemote " + getCategory().cursor.current());
                syncToRemote();
            }
        }
    }

    /**
     * Takes the shortcut through cursor.next(); showSyncResultDialog then asks the same cursor
     * whether one remains.
     */
    @Override
    protected DeviceKey getActivityShortcut() {
        DeviceKey keyDevice = getCategory().cursor.next();
        DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "getActivityShortcutDeviceKeyObject " + keyDevice);
        return keyDevice;
    }

    /**
     * Rebuilds ykMessage on a new device object loaded from the current remote's JSON. Old keys
     * that isKey16Or17 accepts are kept once per key code unless a current key has that code; then
     * the current keys are appended, and only enabled ones are serialized. Example: old codes 16,
     * 17, 16 with a current key of 17 keep the first 16, drop the old 17 and the second 16, and
     * end with 16 followed by the current 17.
     */
    @Override
    protected void saveKeyData() {
        DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "prepareShortcutData");
        deviceConfig = new DeviceControllerObject();
        deviceConfig.loadFromJson(ICLickRemoteHelper.currentRemote.json);

        loadKeysFromConfig();
        List<DeviceKey> list = new ArrayList<>();
        Set<Integer> saved = new HashSet<>();
boolean foundIt=false;
        final List<DeviceKey> currentKeys = getCurrentKeys();
        // The radio choice overrides the key code only when exactly one current key exists.
        if (selectedRadio != null && currentKeys.size() == 1) {
            DeviceKey currentTemp = currentKeys.get(0);
            switch (selectedRadio.getId()) {
                case R.id.key_choosed_1:
                    currentTemp.keyCode = 16;
                    break;
                case R.id.key_choosed_2:
                    currentTemp.keyCode = 32;
                    break;
                case R.id.key_choosed_3:
                    currentTemp.keyCode = 17;
                    break;
                case R.id.key_choosed_4:
                    currentTemp.keyCode = 34;
                    break;
            }
        }
        for (DeviceKey key : allKeys) {
            if (isKey16Or17(key)) {
                // saved records each code already seen, so later old keys with a repeated code are
                // dropped even when the first one was skipped.
                if (!saved.contains(key.keyCode)) {
                    saved.add(key.keyCode);
                    for (DeviceKey other : currentKeys) {
                        if (key.keyCode == other.keyCode) {
                            DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "prepareShortcutData find and skip old " + key);
                            foundIt = true;
                            break;
                        }
                    }
                    // foundIt is reset before continuing so the next old key starts unmatched.
                    if (foundIt) {
                        foundIt=false;
                        continue;
                    }
                    list.add(key);
                }
            }
        }
        for (DeviceKey key : currentKeys) {
            if (isKey16Or17(key))
                list.add(key);
        }
        JSONArray keysArray = new JSONArray();
        for (DeviceKey key : list) {
            if (key.isEnabled()) {
                keysArray.put(key.toJson());
            }
        }
        deviceConfig.ykMessage = keysArray.toString();
    }

    /**
     * Restarts the shortcut cursor from its first item and sets sync mode 6 before sending;
     * without a cursor the flow simply ends.
     */
    @Override
    protected void startSyncFlow() {
        DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "startKey16Key17SyncFlow hasShortcuts " + getCategory().hasItemCursor());
        if (getCategory().hasItemCursor()) {
            getCategory().cursor.setIndex(0);
            setSyncMode(6);
            syncToRemote();
        } else {
            startGuideFlow();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_button_save:
                // While shortcuts are pending, save resumes rather than re-saving: modes 0 and 1
                // restart the remote add, and any other mode reruns startSyncFlow.
                if (shortcutSavePending) {
                    // 如果正在等待快捷建保存
                    int mode = syncMode;
                    if (mode == 0 || mode == 1) {
                        startRemoteAdd();
                    } else {
                        startSyncFlow();
                    }
                } else {
                    // A blank or whitespace-only name blocks saving, since getNameText trims.
                    if (!TextUtils.isEmpty(getNameText())) {
                        startSaveFlow();
                    } else {
                        SmartLinkApplication.current().showToast(getActivity(), getString(R.string.tip_scene_name_required));
                    }
                }
                break;
            case R.id.key_16_16_container:
                selectRadio(radioKey16);
                break;
            case R.id.key_16_32_container:
                selectRadio(radioKey32);
                break;
            case R.id.key_17_16_container:
                selectRadio(radioKey17);
                break;
            case R.id.key_17_34_container:
                selectRadio(radioKey34);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_activity_key16_key17_edit, container, false);
    }

    /**
     * Only the room-choose state resumes the save. The chosen profile becomes the category's
     * device that saveConfigToServer requires, and the save starts after a 300 ms delay.
     */
    @Override
    public void onRoomChoose(RoomChangeEvent event) {
        if (event.state == R.id.event_room_choose) {
            DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "onRoomChoose event_room_choose " + event.profile.getDisplayName());
            getCategory().device = event.profile;
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSaveConfigInternal();
                }
            }, 300);
        }
    }

    /**
     * super.onViewCreated is not called, so only this class's bindViews runs here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    protected DeviceKey createDeviceKey() {
        return DeviceKey.createDeviceKey(getActivity(), 1, targetDevice);
    }

    /**
     * Fixes protocol type 21, device type 20 and protocol category 11, with keyConfig as the
     * protocol index and the trimmed name field as the set name.
     */
    protected DeviceControllerObject createRemoteDevice(int keyConfig) {
        DeviceControllerObject device = new DeviceControllerObject();
        device.protocolType = String.valueOf(21);
        device.protocolIndex = String.valueOf(keyConfig);
        device.deviceType = "20";
        device.protocolCategory = 11;
        device.deviceIcon = ICLickRemoteHelper.getIconUrl(device);
        device.setName = getNameText();
        return device;
    }

    /**
     * Passed to DeviceKey.createDeviceKey when the shortcut key is built.
     */
    public DeviceControllerObject targetDevice;

    protected RemoteItem getPageConfig() {
        if (pageConfig == null) {
            pageConfig = createPageConfig();
        }
        return pageConfig;
    }

    protected abstract RemoteItem createPageConfig();

    /**
     * Trimmed text, or empty before bindViews has found the field.
     */
    protected String getNameText() {
        return nameInput != null ? nameInput.getText().toString().trim() : "";
    }

    /**
     * Makes sure the cursor exists first, then returns its items, or an empty list when the
     * category still has no cursor.
     */
    protected List<DeviceKey> getCurrentKeys() {
        ensureShortcutList();
        return getCategory().hasItemCursor() ?
                getCategory().cursor.getItems() :
                Collections.emptyList();
    }

    /**
     * Resolved from the page config's label on each call.
     */
    protected DeviceCategory getCategory() {
        return DeviceCategory.forType(getPageConfig().label);
    }

    /**
     * Completion of the device copy started in startSyncToIclick, delivered on the main thread by
     * the subscription's thread mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oniCLICKCopyInnerDeviceFinishEvent(CopyDeviceFinishEvent event) {
        DebugLog.debugPrint("ActivityTemplateKey16Key17SettingFragment", "oniCLICKCopyInnerDeviceFinishEvent");
        remotesSynced = true;
        onRemotesSyncFinished();
    }
}
