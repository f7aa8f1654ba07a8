/*
 * Lets the user assign an action to the short and long press of keys 16 and 17 on an iCLICK
 * remote, then saves the remote and pushes those four assignments to the hardware. Each key view
 * carries its DeviceKey as its tag: tapping an empty slot opens the scene/device chooser, whose
 * pick comes back through EventBus and is bound to the slot. The action-bar button saves the
 * remote on the gateway, then syncs the slots one at a time. The syncMode field drives the
 * sequence: each confirmed bridge reply moves it on to the next slot, and a failed step can be
 * retried from a dialog.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.command.QueryParams;
import app.device.command.SceneRecord;

import app.address.AddressInfo;
import app.address.DeviceBase;

import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;

import common.ErrorFormatter;

import account.AccountInfo;

import account.AccountManager;

import event.DeviceChangeEvent;

import bridge.BridgeMessage;

import study.StudyController;

import app.command.ControllerManager;
import app.command.CommandFactory;
import app.command.RfDataBuilder;

import app.command.GatewayRequestHelper;

import iclick.remote.ICLickRemoteHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickkey.SceneAndDeviceKeyChooseFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.alnorix.core.view.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class iCLICKKey16Key17SettingFragment extends StudyCodeModePanelFragment {
    /**
     * 短按
     */
    protected CheckedTextView short16View;
    /**
     * 长按
     */
    protected CheckedTextView long16View;
    /**
     * 短按
     */
    protected CheckedTextView short17View;
    /**
     * 长按
     */
    protected CheckedTextView long17View;

    /**
     * Step of the save/sync sequence: 0 idle, 1 adding the remote on the gateway, then 2, 4, 3, 5
     * for short 16, short 17, long 16, long 17 in that order. 6 selects a separate single-key path
     * in syncToRemote and the result handlers.
     */
    protected int syncMode = 0;

    /**
     * Built once by getDefaultShortcut and then reused for every slot that has no key values.
     */
    private DeviceKey defaultShortcut;
    /**
     * Stays true until the chooser has been opened once; later launches ask the chooser to restore
     * its last state.
     */
    private boolean firstLaunch = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iclick_key16_key17_setting, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void loadKeysFromConfig() {
        // Cleared first so a repeated load does not duplicate keys. An empty ykMessage leaves the
        // list empty. A JSON error keeps the keys parsed before the bad entry.
        allKeys.clear();
        if (!TextUtils.isEmpty(deviceConfig.ykMessage)) {
            try {
                JSONArray array = new JSONArray(deviceConfig.ykMessage);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    allKeys.add(DeviceKey.fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void configureActionDialog(Dialog dialog, CheckedTextView view) {
        // On top of the base dialog, shows the replace button with this screen's own text, plus
        // the delete-only and cancel buttons.
        super.configureActionDialog(dialog, view);
        Button button = (Button) dialog.findViewById(R.id.button_replace);
        button.setText(R.string.iclick_key16_key17_setting_text_073f);
        button.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.button_delete_only).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onKeyExtraClick(CheckedTextView v) {
        // Remembered so onKeyGet knows which slot the chooser's result belongs to.
        selectedView = v;
        Bundle bundle = new Bundle();
        QueryParams queryParams = new QueryParams();
        queryParams.includeDeviceLink = ICLickRemoteHelper.isNonClassicModel(ICLickRemoteHelper.currentRemote);
        queryParams.includeDeviceMacro = ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote);
        queryParams.includeBleDevice = true;
        queryParams.from = R.id.model_iclick_remote_sync;
        queryParams.chooseMode = 1;
        try {
            // For remotes that are not classic Tuya, the chooser is narrowed by a list holding
            // only DeviceKey.SUPPORTED_PARAM, with bParam set to the unset marker so it does not
            // filter on its own.
            if (!ICLickRemoteHelper.isClassicTuyaRemote(ICLickRemoteHelper.currentRemote)) {
                JSONArray nyaBParamList = new JSONArray();
                nyaBParamList.put(DeviceKey.SUPPORTED_PARAM);
                queryParams.bParam = QueryParams.unsetIntMinPlusOne;
                queryParams.extraJson = new JSONObject();
                queryParams.extraJson.put("bParamList", nyaBParamList);
            }
            bundle.putString("extra_choose_params", queryParams.toJson().toString());
            // False on the first launch and true afterwards, so only later launches restore the
            // chooser's previous state.
            bundle.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", firstLaunch == false);
            SceneAndDeviceKeyChooseFragment.launch(getContext(), bundle);
            if (firstLaunch) {
                firstLaunch = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error while building the parameters shows a message, and the chooser is not
            // opened.
            SmartLinkApplication.current().showMessage(ErrorFormatter.getInstance().format(e));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed, so no long-press action is offered on
        // these keys.
        return false;
    }

    /**
     * Fallback key used when a slot has nothing assigned: one KeyValue of the default type and
     * param, with RF data built from a fixed string, so every slot still sends one entry.
     */
    protected DeviceKey getDefaultShortcut() {
        if (defaultShortcut == null) {
            defaultShortcut = new DeviceKey();
            DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
            kv.type = DeviceKey.DEFAULT_TYPE;
            kv.param = DeviceKey.DEFAULT_PARAM;
            kv.value = RfDataBuilder.buildRfData("000000");
            defaultShortcut.values.add(kv);
        }
        return defaultShortcut;
    }

    @Override
    public void onClick(View v) {
        // The action-bar button starts the save only if at least one of the four slots holds key
        // values; with all slots empty the tap does nothing.
        if (v.getId() == R.id.actionbar_rightview) {
            boolean hasData = false;
            for (CheckedTextView keyView : keyViews) {
                if (keyView.getTag() instanceof DeviceKey) {
                    if (((DeviceKey) keyView.getTag()).hasKeyValues()) {
                        hasData = true;
                        break;
                    }
                }
            }
            if (hasData) {
                startRemoteAdd();
            }
        } else if (v instanceof CheckedTextView) {
            CheckedTextView keyView = (CheckedTextView) v;
            DeviceKey deviceKey = (DeviceKey) v.getTag();
            // A slot bound only to its placeholder has an empty name, so this branch separates
            // unassigned slots from assigned ones.
            if (TextUtils.isEmpty(deviceKey.name)) {
                //没有设置场景，进入设备，场景选择页面
                onKeyExtraClick(keyView);
            } else {
                //设置了场景，进入编辑页面
                showKeyActionDialog(keyView);
            }
        } else {
            super.onClick(v);
        }
    }

    protected void startRemoteAdd() {
        // Mode 1 marks the gateway add as in progress; onStudyModeExit repeats the add while this
        // mode is set.
        syncMode = 1;
        showProgress(getString(R.string.add_iclick_remote));
        try {
            AccountInfo currentAccount = AccountManager.getInstance().getCurrentAccount();
            // Must run before the request is built so ykmessageStr carries the keys currently
            // bound to the views.
            saveKeyData();
            JSONObject joRequest = new JSONObject();
            joRequest.put("method", "xygj.iclick.add.remote");
            JSONObject joPara = new JSONObject();
            joPara.put("uid", currentAccount.uid);
            joPara.put("pwd", currentAccount.pwd);
            joPara.put("home_id", AddressInfo.current.homeId);
            // A recordId of -1 is sent as 0.
            joPara.put("record_id", deviceConfig.recordId == -1 ? 0 : deviceConfig.recordId);
            joPara.put("device_mac", deviceConfig.mac);
            joPara.put("device_setname", deviceConfig.setName);
            joPara.put("bxk_label", deviceConfig.bxkLabel);
            joPara.put("device_icon", deviceConfig.deviceIcon);
            joPara.put("ykmessageStr", deviceConfig.ykMessage);
            joPara.put("protocol_index", deviceConfig.protocolIndex);
            joRequest.put("para", joPara);
            DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "doInBackground queryObject " + joRequest.toString());
            GatewayRequestHelper.requestAsync(false, joRequest, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    // On success the returned controller becomes the current config and the
                    // remote, and the key sync begins; on failure the progress dialog closes and
                    // the gateway's message is shown.
                    if (response.isSuccess()) {
                        deviceConfig = (DeviceControllerObject) response.result;
                        ICLickRemoteHelper.setCurrentRemote(deviceConfig);
                        startSyncFlow();//遥控器添加成功后进行下一步的学习联动
                    } else {
                        dismissProgressDialog();
                        DialogHelper.showMessage(getActivity(), response.message);
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                    // Parses the response body into a controller, stores it with the
                    // ControllerManager and broadcasts it. An add event is posted unless
                    // deviceConfig already has a positive recordId, in which case an update event
                    // is posted.
                    if (response.isSuccess()) {
                        try {
                            DeviceControllerObject deviceControllerObject = DeviceBase.parse(DeviceControllerObject.class, response.body);
                            ControllerManager.getInstance().addOrUpdateSmartDevice(deviceControllerObject);

                            DeviceChangeEvent event = new DeviceChangeEvent();
                            event.data = deviceControllerObject;
                            event.eventId = R.id.model_add_smartlink_device;
                            if (deviceConfig.recordId > 0) {
                                event.eventId = R.id.model_update_smartlink_device;
                            }
                            EventBus.getDefault().post(event);

                            // response.result is set to the parsed controller, which is the object
                            // onComplete reads as the new config.
                            response.result = deviceControllerObject;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置遥控指令
     */
    protected void saveKeyData() {
        // Replaces ykMessage with the keys now bound to the views, serialised as a JSON array.
        deviceConfig.ykMessage = buildJsonArray(true, false, false).toString();
    }

    /**
     * 依次同步Key16、Key17的短按和长按
     */
    protected void startSyncFlow() {
        DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "stsvkXos27Pni09RxhlKqvq");
        // Mode 2 is the first step (short 16); onSyncReceived advances through the remaining
        // steps.
        syncMode = 2;
        syncToRemote();
    }

    @Override
    protected void bindKeyViews(View view) {
        // Each of the four slots gets the same background and click and long-click listeners, and
        // is added to keyViews, which onClick scans.
        short16View = (CheckedTextView) view.findViewById(R.id.removeKey16KeyView);
        long16View = (CheckedTextView) view.findViewById(R.id.removeKey16LongKeyView);
        short16View.setBackgroundResource(R.drawable.edit_key_bg);
        long16View.setBackgroundResource(R.drawable.edit_key_bg);
        short16View.setOnClickListener(this);
        short16View.setOnLongClickListener(this);
        long16View.setOnClickListener(this);
        long16View.setOnLongClickListener(this);
        keyViews.add(short16View);
        keyViews.add(long16View);

        short17View = (CheckedTextView) view.findViewById(R.id.removeKey17KeyView);
        long17View = (CheckedTextView) view.findViewById(R.id.removeKey17LongKeyView);
        short17View.setBackgroundResource(R.drawable.edit_key_bg);
        long17View.setBackgroundResource(R.drawable.edit_key_bg);
        short17View.setOnClickListener(this);
        short17View.setOnLongClickListener(this);
        long17View.setOnClickListener(this);
        long17View.setOnLongClickListener(this);
        keyViews.add(short17View);
        keyViews.add(long17View);
        // Every slot is first bound to an empty-named placeholder with its key code: 16 and 17 for
        // short presses, 32 and 34 for long presses. A slot with no saved key therefore still has
        // a tag.
        bindKey(short16View, new DeviceKey(16, ""));
        bindKey(long16View, new DeviceKey(32, ""));
        bindKey(short17View, new DeviceKey(17, ""));
        bindKey(long17View, new DeviceKey(34, ""));

        // Saved keys from allKeys then replace the placeholders by key code. If two saved keys
        // share a code, the later one wins. Only keys already loaded into allKeys are applied.
        for (DeviceKey deviceKey : allKeys) {
            if (isKey16Or17(deviceKey)) {
                if (deviceKey.keyCode == 16) {
                    bindKey(short16View, deviceKey);
                } else if (deviceKey.keyCode == 32) {
                    bindKey(long16View, deviceKey);
                } else if (deviceKey.keyCode == 17) {
                    bindKey(short17View, deviceKey);
                } else if (deviceKey.keyCode == 34) {
                    bindKey(long17View, deviceKey);
                }
            }
        }
        view.findViewById(R.id.actionbar_rightview).setOnClickListener(this);
    }

    /**
     * syncToRemote casts studyManager to this type, so the study manager used with this screen
     * must implement it. The boolean reports whether the data could be sent.
     */
    public interface SyncCallback extends StudyController {
        boolean sendSyncData(String syncData);
    }

    protected boolean isKey16Or17(DeviceKey deviceKey) {
        // True only for the four codes this screen handles: 16, 17, 32 and 34.
        return deviceKey.keyCode == 17 || deviceKey.keyCode == 34 || deviceKey.keyCode == 16 || deviceKey.keyCode == 32;
    }

    @Override
    public void onStudyModeExit() {
        if (syncMode == 1) {
            startRemoteAdd();//进行添加遥控
        }
    }

    /**
     * Only replies tagged with the sync id are handled. A success advances 2 to 4 to 3 to 5,
     * sending the next slot each time. Success in mode 5 or 6 ends with the completion dialog. Any
     * failed reply shows the failure dialog, whose retry resends the current step.
     */
    public void onSyncReceived(BridgeMessage bridgeMessage) {
        if (bridgeMessage.rssiValue == R.id.model_iclick_remote_sync) {
            DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "onReceive fullStringData=" + bridgeMessage.fullStringData);
            if (ICLickRemoteHelper.isCommandSuccess(bridgeMessage.fullStringData, 14)) {
                //同步成功，进行下一个按键的同步
                if (syncMode == 2) {
                    syncMode = 4;
                    syncToRemote();
                } else if (syncMode == 4) {
                    syncMode = 3;
                    syncToRemote();
                }else if (syncMode == 3) {
                    syncMode = 5;
                    syncToRemote();
                } else if (syncMode == 5) {
                    dismissProgressDialog();
                    showSyncResultDialog("", "");
                } else if (syncMode == 6) {
                    dismissProgressDialog();
                    showSyncResultDialog("", "");
                }
            } else {
                dismissProgressDialog();
                if (syncMode == 6) {
                    showSyncResultDialog("", getString(R.string.iclick_remote_key_sync_failed));
                } else {
                    showSyncResultDialog("", getString(R.string.iclick_remote_key_sync_failed));
                }
            }
        }
    }

    public void onSyncFailed(BridgeMessage bridgeMessage) {
        // In mode 6 the failure is shown as the overtime message. Otherwise a confirm dialog
        // either resends the current step or closes the activity.
        if (bridgeMessage.rssiValue == R.id.model_iclick_remote_sync) {
            dismissProgressDialog();
            if (syncMode == 6) {
                showSyncResultDialog(getString(R.string.iclick_remote_key_sync_failed), "");
            } else {
                DialogHelper.showConfirmDialog(getContext(), getString(R.string.iclick_remote_key_sync_failed),
                        getString(R.string.re_add), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                            @Override
                            public void onNegative(DialogInterface dialog) {
                                super.onNegative(dialog);
                                getActivity().finish();
                            }

                            @Override
                            public void onPositive(DialogInterface dialog) {
                                super.onPositive(dialog);
                                syncToRemote();
                            }
                        });
            }
        }
    }

    /**
     * 显示同步结果，失败时可重试
     */
    protected void showSyncResultDialog(String overtimeMsg, String errorMsg) {
        // overtimeMsg takes precedence over errorMsg; both offer a retry of the current step or
        // closing the activity. With both empty the sync counts as finished, and a single OK
        // button closes the activity.
        DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "activityShortcutSetFinished overtimeMsg=" + overtimeMsg + ", errorMsg=" + errorMsg);
        if (!TextUtils.isEmpty(overtimeMsg)) {
            DialogHelper.showConfirmDialog(getContext(), overtimeMsg,
                    getString(R.string.re_add), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                        @Override
                        public void onNegative(DialogInterface dialog) {
                            super.onNegative(dialog);
                            getActivity().finish();
                        }

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            syncToRemote();
                        }
                    });
        } else if (!TextUtils.isEmpty(errorMsg)) {
            DialogHelper.showConfirmDialog(getContext(), errorMsg,
                    getString(R.string.re_add), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                        @Override
                        public void onNegative(DialogInterface dialog) {
                            super.onNegative(dialog);
                            getActivity().finish();
                        }

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            syncToRemote();
                        }
                    });
        } else {
            DialogHelper.showConfirmDialog(getContext(), getString(R.string.iclick_copy_device_to_remote_status_0835),
                    getString(android.R.string.ok), null, new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            getActivity().finish();
                        }
                    });
        }
    }

    /**
     * Delivered on the main thread. A device pick arrives as a list or a single DeviceKey; a scene
     * pick is turned into a DeviceKey by CommandFactory. Either way only the first key is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        List<DeviceKey> DeviceKeys = null;
        if (event.eventId == R.id.model_choose_iclick_device_key) {
            DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "onKeyGet model_choose_iclick_device_key");
            if (event.data instanceof List) {
                DeviceKeys = (List<DeviceKey>) event.data;
            } else if (event.data instanceof DeviceKey) {
                DeviceKeys = new ArrayList<>();
                DeviceKeys.add((DeviceKey) event.data);
            }
        } else if (event.eventId == R.id.model_choose_iclick_scene_key) {
            DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "onKeyGet model_choose_iclick_scene_key");
            DeviceKey deviceKeyObject = CommandFactory.buildScene2iCLICKKeyObject2((SceneRecord) event.data);
            DeviceKeys = new ArrayList<>();
            DeviceKeys.add(deviceKeyObject);
        }

        if (DeviceKeys != null && selectedView != null) {
            DeviceKey selectedKey = (DeviceKey) selectedView.getTag();
            DeviceKey otherKey = DeviceKeys.get(0);
            // The chosen key takes the slot's key code, so a key picked for the long-16 slot is
            // stored with code 32 whatever code it had.
            otherKey.keyCode = selectedKey.keyCode;
            bindKey(selectedView, otherKey);
            // Cleared so that a later event with no open selection changes no slot.
            selectedView = null;
        }
    }

    protected void setSyncMode(int value) {
        // Lets subclasses set the step directly, for example 6 before calling syncToRemote.
        syncMode = value;
    }

    /**
     * 同步数据到iclick遥控器，会自动判别是16还是17
     */
    protected void syncToRemote() {
        // Builds the payload for the current step as the key code, a semicolon, then one
        // "type/param:value," entry per KeyValue, with a trailing comma. A key with one value of
        // type T, param P, value V in mode 3 gives "32;T/P:V,". A slot with no values sends the
        // default shortcut instead.
        DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "sync2iCLICKRemote() mode = " + syncMode);
        StringBuilder sb = new StringBuilder();

        if (syncMode == 2) {
            //短按16
            DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "sync2iCLICKRemote MODE_SAVE_iCLICK_SHORT_16");
            showProgress(getString(R.string.key16_key17_sync));
            DeviceKey deviceKey = getShortcutForMode(syncMode);
            sb.append(16).append(";");
            for (DeviceKey.KeyValue kv : (deviceKey.hasKeyValues() ? deviceKey : getDefaultShortcut()).values) {
                sb.append(kv.type).append('/').append(kv.param).append(":").append(kv.value).append(",");
            }
        } else if (syncMode == 4) {
            //短按17
            DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "sync2iCLICKRemote MODE_SAVE_iCLICK_SHORT_17");
            showProgress(getString(R.string.key16_key17_sync));
            DeviceKey deviceKey = getShortcutForMode(syncMode);
            sb.append(17).append(";");
            for (DeviceKey.KeyValue kv : (deviceKey.hasKeyValues() ? deviceKey : getDefaultShortcut()).values) {
                sb.append(kv.type).append('/').append(kv.param).append(":").append(kv.value).append(",");
            }
        } else if (syncMode == 3) {
            //长按16
            DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "sync2iCLICKRemote MODE_SAVE_iCLICK_LONG_16");
            showProgress(getString(R.string.key16_key17_long_sync));
            DeviceKey deviceKey = getShortcutForMode(syncMode);
            sb.append(32).append(";");
            for (DeviceKey.KeyValue kv : (deviceKey.hasKeyValues() ? deviceKey : getDefaultShortcut()).values) {
                sb.append(kv.type).append('/').append(kv.param).append(":").append(kv.value).append(",");
            }
        } else if (syncMode == 5) {
            //长按17
            DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "sync2iCLICKRemote MODE_SAVE_iCLICK_LONG_17");
            showProgress(getString(R.string.key16_key17_long_sync));
            DeviceKey deviceKey = getShortcutForMode(syncMode);
            sb.append(34).append(";");
            for (DeviceKey.KeyValue kv : (deviceKey.hasKeyValues() ? deviceKey : getDefaultShortcut()).values) {
                sb.append(kv.type).append('/').append(kv.param).append(":").append(kv.value).append(",");
            }
        } else if (syncMode == 6) {
            DebugLog.debugPrint("iCLICKKey16Key17SettingFragment", "sync2iCLICKRemote MODE_SAVE_iCLICK_ACTIVITY_DEVICE");
            showProgress(getString(R.string.add_iclick_remote));
            // Mode 6 takes its key from getActivityShortcut and uses that key's own code rather
            // than a fixed one.
            DeviceKey deviceKey = getActivityShortcut();
            sb.append(deviceKey.keyCode).append(";");
            for (DeviceKey.KeyValue kv : (deviceKey.hasKeyValues() ? deviceKey : getDefaultShortcut()).values) {
                sb.append(kv.type).append('/').append(kv.param).append(":").append(kv.value).append(",");
            }
        }

        // A refused send closes the progress and offers a retry of the same step or closing the
        // activity. A successful send waits for onSyncReceived or onSyncFailed.
        if (!((SyncCallback) studyManager).sendSyncData(sb.toString())) {
            dismissProgressDialog();
            DialogHelper.showConfirmDialog(getContext(), getString(R.string.iclick_copy_device_to_remote_status_0828),
                    getString(R.string.re_add), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                        @Override
                        public void onNegative(DialogInterface dialog) {
                            super.onNegative(dialog);
                            getActivity().finish();
                        }

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            syncToRemote();
                        }
                    });
        }
    }

    protected DeviceKey getActivityShortcut() {
        throw new RuntimeException("getActivitySyncedShortcutDeviceKeyObject stub!");
    }

    /**
     * Maps a sync step to the slot it sends, using the same step-to-slot mapping as syncToRemote.
     * Any other mode throws.
     */
    protected DeviceKey getShortcutForMode(int mode) {
        if (mode == 2) {
            return (DeviceKey) short16View.getTag();
        } else if (mode == 4) {
            return (DeviceKey) short17View.getTag();
        } else if (mode == 3) {
            return (DeviceKey) long16View.getTag();
        } else if (mode == 5) {
            return (DeviceKey) long17View.getTag();
        } else {
            throw new RuntimeException("getDeviceKeyObject not support mode " + mode);
        }
    }

}
