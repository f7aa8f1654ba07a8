/*
 * Edits what the two hardware keys of an iCLICK remote do on short and long press: key 16 with
 * long code 32, or key 17 with long code 34, chosen by the id passed in the fragment arguments.
 * Saved bindings are read from the JSON in deviceConfig.ykMessage onto two key views. Picking a
 * device key or scene opens a chooser, and the result comes back through an EventBus event. Saving
 * writes ykMessage and sends it to the gateway. After the server replies, syncMode picks which
 * learned code is pushed to the remote through the study manager.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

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

import app.command.ControllerManager;
import app.command.CommandFactory;

import iclick.remote.ICLickRemoteHelper;

import app.device.edit.GatewayRequestHelper;

import app.common.toast.SmartLinkApplication;

import account.AccountManager;
import account.AccountInfo;
import common.ErrorFormatter;
import study.StudyController;
import event.DeviceChangeEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对 iCLICK 的 key 16、key 17 的短按和长按按键进行单独设置与保存
 */
@Deprecated
public class iCLICKKey16Key17SettingFragment extends StudyCodeModePanelFragment {

    private static final String TAG = "iCLICKKey16Key17SettingFragment";

    /**
     * syncToRemote casts studyManager to this type. A false return from save is treated as a send
     * failure and offers a retry.
     */
    public interface ModeSaver extends StudyController {
        boolean save(String s);
    }

    /**
     * These are the only two key views this page shows. Each carries its bound DeviceKey as its
     * view tag, and the save and sync code reads it back from there.
     */
    protected CheckedTextView shortKeyView;
    protected CheckedTextView longKeyView;

    /**
     * This holds R.id.item_select_16_key, R.id.item_select_17_key or -1. Only the 16 id selects
     * codes 16/32; any other value falls to 17/34 when the views are bound.
     */
    private int keyId = -1;
    /**
     * 0 means idle and 1 means a save is waiting for the study manager. 2, 4, 6 or 7 are set after
     * the server accepts the save, and syncToRemote switches on them.
     */
    private int syncMode = 0;

    /**
     * The lists inherited from the panel are emptied after the base load, so only the two keys
     * bound here appear on this page.
     */
    @Override
    protected void loadKeysFromConfig() {
        super.loadKeysFromConfig();
        pageKeys.clear();
        screenKeys.clear();
    }

    /**
     * Each view first gets an empty key with the proper code, so its tag is always a DeviceKey
     * even with nothing saved. Entries in ykMessage whose code matches then replace these.
     */
    @Override
    protected void bindKeyViews(View view) {
        shortKeyView = view.findViewById(R.id.key_one);
        longKeyView = view.findViewById(R.id.key_two);
        shortKeyView.setBackgroundResource(R.drawable.mqtt_color_simple_button_background);
        longKeyView.setBackgroundResource(R.drawable.mqtt_color_simple_button_background);
        keyViews.add(shortKeyView);
        keyViews.add(longKeyView);

        shortKeyView.setOnClickListener(this);
        shortKeyView.setOnLongClickListener(this);
        longKeyView.setOnClickListener(this);
        longKeyView.setOnLongClickListener(this);

        // With the 16 id, the short view gets code 16 and the long view 32. Otherwise they get 17
        // and 34, and the mode image shows the back of the remote.
        if (keyId == R.id.item_select_16_key) {
            bindKey(shortKeyView, new DeviceKey(16, ""));
            bindKey(longKeyView, new DeviceKey(32, ""));
            modeImageView.setImageResource(R.drawable.mqtt_color_iclick_view_bg);
        } else {
            modeImageView.setImageResource(R.drawable.mqtt_color_iclick_view_bg_back);
            bindKey(shortKeyView, new DeviceKey(17, ""));
            bindKey(longKeyView, new DeviceKey(34, ""));
        }

        // 已保存按键的绑定
        try {
            // A malformed array stops the loop at the JSONException. Views not reached yet keep
            // their empty default keys.
            if (!TextUtils.isEmpty(deviceConfig.ykMessage)) { // 已经绑定过
                JSONArray keyArray = new JSONArray(deviceConfig.ykMessage); // 解析已保存的按键数据
                int count = keyArray.length();
                List<DeviceKey> keyList = new ArrayList<DeviceKey>(count);

                // 遍历设置到对应按键上
                for (int i = 0; i < count; i++) {
                    keyList.add(DeviceKey.fromJson(keyArray.getJSONObject(i)));
                }
                for (DeviceKey key : keyList) {
                    // Entries with a code other than 16, 17, 32 or 34 are dropped. For example,
                    // with the 16 id, a saved code-17 entry fails both checks and goes to pageKeys
                    // instead of a view.
                    if (isIClickKey(key)) {
                        if (keyId == R.id.item_select_16_key) {
                            if (key.code == 16) {
                                bindKey(shortKeyView, key);
                            } else if (key.code == 32) {
                                bindKey(longKeyView, key);
                            } else {
                                pageKeys.add(key);
                            }
                        } else if (keyId == R.id.item_select_17_key) {
                            if (key.code == 17) {
                                bindKey(shortKeyView, key);
                            } else if (key.code == 34) {
                                bindKey(longKeyView, key);
                            } else {
                                pageKeys.add(key);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 底部功能按键
        view.findViewById(R.id.save_button).setOnClickListener(this);
        view.findViewById(R.id.learn_label).setOnClickListener(this);
    }

    /**
     * Only codes 16, 17, 32 and 34 count. These are the short and long codes of both hardware
     * keys.
     */
    protected boolean isIClickKey(DeviceKey key) {
        return key.code == 17 || key.code == 34 || key.code == 16 || key.code == 32;
    }

    /**
     * The base action dialog is reduced to its message area and a single fixed button. The panels,
     * study key and learn label are hidden.
     */
    @Override
    protected void configureActionDialog(Dialog dialog, CheckedTextView checkedTextView) {
        super.configureActionDialog(dialog, checkedTextView);
        dialog.findViewById(R.id.right_panel_button).setVisibility(View.GONE);
        dialog.findViewById(R.id.left_panel_button).setVisibility(View.GONE);
        dialog.findViewById(R.id.study_key_f1).setVisibility(View.GONE);
        dialog.findViewById(R.id.right_panel).setVisibility(View.GONE);
        dialog.findViewById(R.id.left_panel).setVisibility(View.GONE);
        dialog.findViewById(R.id.bottom_panel).setVisibility(View.GONE);
        dialog.findViewById(R.id.top_panel).setVisibility(View.GONE);

        dialog.findViewById(R.id.content_layout).setVisibility(View.GONE);
        // The fixed panel is cast to Button, so the layout must declare fix_button_panel as a
        // Button or this cast throws.
        dialog.findViewById(R.id.fix_button_panel).setVisibility(View.VISIBLE);
        ((Button)dialog.findViewById(R.id.fix_button_panel)).setText(R.string.simple_item_offline);
        dialog.findViewById(R.id.dialog_msg_layout).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.dialog_main_layout).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.learn_label).setVisibility(View.GONE);
    }

    /**
     * The learn label is ignored. Save is handled here, and a tap on a key view opens the chooser
     * rather than the base panel's handling.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.learn_label) {
            return;
        } if (viewId == R.id.save_button) { // 保存按钮
            // Saving goes ahead only if at least one key view holds a key with values. If neither
            // does, the tap has no effect.
            boolean hasMode = false;
            for (CheckedTextView keyView : keyViews) {
                if (keyView.getTag() instanceof DeviceKey) {
                    DeviceKey deviceKey = (DeviceKey) keyView.getTag();
                    if (deviceKey.hasValues()) {
                        hasMode = true;
                        break;
                    }
                }
            }
            // 至少有一个按键已学习时才保存
            if (hasMode) {
                // ykMessage is replaced before the request, so checkAndSave sends the newly built
                // array.
                deviceConfig.ykMessage = buildJsonArray(true, false, true).toString();
                // Setting 1 lets onStudyModeStart retry the save if checkAndSave returns early
                // because the study manager is not ready yet.
                syncMode = 1;
                checkAndSave();
            }
        } else if (v instanceof CheckedTextView) {
            onKeyExtraClick((CheckedTextView) v);
        } else {
            super.onClick(v);
        }
    }

    /**
     * This fires the save that was put off while syncMode was 1.
     */
    @Override
    public void onStudyModeStart() {
        if (syncMode == 1) {
            checkAndSave();
        }
    }

    /**
     * 保存逻辑
     */
    @Override
    protected void checkAndSave() {
        // The method returns before any progress or request while not ready, and syncMode stays 1
        // for the retry in onStudyModeStart.
        if (!studyManager.isReady()) {
            return;
        }
        showProgress("");
        final AccountInfo user = AccountManager.getInstance().getCurrentAccount();
        try {
            JSONObject object = new JSONObject();
            object.put("method", "xygj.iclick.add.remote");

            JSONObject para = new JSONObject();
            para.put("uid", user.uid);
            para.put("pwd", user.pwd);
            para.put("home_id", AddressInfo.current.homeId);
            long remoteId = deviceConfig.recordId;
            // A recordId of -1 is sent as 0. A positive id makes the response post iclick_save_bxk
            // instead of iclick_add_bxk.
            para.put("record_id", remoteId == -1L ? 0 : remoteId);
            para.put("device_mac", deviceConfig.mac);
            para.put("device_setname", deviceConfig.setName);
            para.put("bxk_label", deviceConfig.bxkLabel);
            para.put("device_icon", deviceConfig.deviceIcon);
            para.put("ykmessageStr", deviceConfig.ykMessage);
            para.put("protocol_index", deviceConfig.protocolIndex);

            object.put("para", para);
            DebugLog.debugPrint(TAG, "doInBackground queryObject " + object.toString());
            // 开始提交网络请求
            GatewayRequestHelper.requestAsync(false, object, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    // On success, deviceConfig is replaced by the object onResult stored in
                    // apiResponse.result.
                    if (apiResponse.isSuccess()) {
                        deviceConfig = (DeviceControllerObject) apiResponse.result;
                        DeviceKey shortKey = (DeviceKey) shortKeyView.getTag();
                        DeviceKey longKey = (DeviceKey) longKeyView.getTag();
                        // Both keys learned gives 2, which sends the short key. Neither learned
                        // gives 7, which sends the long key. Exactly one learned gives 4, which
                        // sends that key under the short header.
                        if (shortKey.hasValues() && longKey.hasValues()) {
                            syncMode = 2;
                        } else if (!shortKey.hasValues() && !longKey.hasValues()) {
                            if (shortKey.hasValues()) {
                                syncMode = 6;
                            } else {
                                syncMode = 7;
                            }
                        } else {
                            syncMode = 4;
                        }
                        syncToRemote();
                    } else {
                        // On failure, syncMode goes back to 0, so onStudyModeStart will not
                        // resend.
                        dismissProgressDialog();
                        DialogHelper.showError(getActivity(), apiResponse.message);
                        syncMode = 0;
                    }
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    // The response JSON is parsed into a device and stored in the controller
                    // manager. It is broadcast as a DeviceChangeEvent, and the parsed object is
                    // placed in apiResponse.result.
                    if (apiResponse.isSuccess()) {
                        try {
                            DeviceControllerObject remote = DeviceBase.fromJson(DeviceControllerObject.class, apiResponse.json);// 从网络数据中解析出对应的对象
                            app.command.ControllerManager.getInstance().addOrUpdateSmartDevice(remote);
                            // 发送添加成功的广播
                            DeviceChangeEvent event = new DeviceChangeEvent();
                            event.data = remote;
                            event.eventId = R.id.iclick_add_bxk;
                            // recordId is read from deviceConfig as it is when this runs. A
                            // positive id marks the event as a save of an existing record rather
                            // than an add.
                            if (deviceConfig.recordId > 0) {
                                event.eventId = R.id.iclick_save_bxk;
                            }
                            EventBus.getDefault().post(event);
                            apiResponse.result = remote;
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
     * Builds one string of the form header followed by index/type:value entries and hands it to
     * the study manager. The header is the short code (16/17) or long code (32/34) for the current
     * keyId.
     */
    private void syncToRemote() {
        DebugLog.debugPrint(TAG, "sync2iCLICKRemote() mode = " + syncMode);
        StringBuilder learnResult = new StringBuilder();
        String progressMessage;
        // 2/6 send the short key, and 3/7 send the long key, each under its own header. 4 and 5
        // send whichever key has values, preferring the short one, under the short or long header.
        switch (syncMode) {
            case 2:
            case 6:
                DebugLog.debugPrint(TAG, "sync2iCLICKRemote MODE_SAVE_iCLICK_SHORT MODE_SAVE_iCLICK_SHORT_ONLY");
                // 学习码的保存
                progressMessage = getString(R.string.msg_sync2iclick_short_key);
                showProgress(progressMessage);

                DeviceKey tmpKey = (DeviceKey) shortKeyView.getTag();
                // 添加 Header 数据
                if (keyId == R.id.item_select_16_key) {
                    learnResult.append("16;");
                } else if (keyId == R.id.item_select_17_key) {
                    learnResult.append("17;");
                }
                // 拼接 key 数据
                for (DeviceKey.KeyValue value : tmpKey.values) {
                    // Each value ends with a comma. A short key 16 with one value of index 1, type
                    // 2 and value "A" gives "16;1/2:A,".
                    learnResult.append(value.index).append('/').append(value.type).append(":").append(value.value).append(",");
                }
                break;
            case 3:
            case 7:
                DebugLog.debugPrint(TAG, "sync2iCLICKRemote MODE_SAVE_iCLICK_LONG MODE_SAVE_iCLICK_LONG_ONLY");
                progressMessage = getString(R.string.msg_sync2iclick_long_key);
                showProgress(progressMessage);
                tmpKey = (DeviceKey) longKeyView.getTag();

                // 添加 Header 数据
                if (keyId == R.id.item_select_16_key) {
                    learnResult.append("32;");
                } else if (keyId == R.id.item_select_17_key) {
                    learnResult.append("34;");
                }

                // 拼接 key 数据
                for (DeviceKey.KeyValue value : tmpKey.values) {
                    learnResult.append(value.index).append('/').append(value.type).append(":").append(value.value).append(",");
                }
                break;
            case 4: //长短一致时，以短按的 Header 保存已学习的按键
                DebugLog.debugPrint(TAG, "sync2iCLICKRemote MODE_SAVE_iCLICK_SHORT_SAME_AS_LONG_SHORT");
                // 学习码的保存
                progressMessage = getString(R.string.msg_sync2iclick_short_key);
                showProgress(progressMessage);
                DeviceKey shortKey = (DeviceKey) shortKeyView.getTag();
                DeviceKey longKey = (DeviceKey) longKeyView.getTag();
                // Case 4 is set when only one key is learned, so this picks that key and still
                // labels it with the short header.
                DeviceKey keyToSend = shortKey.hasValues() ? shortKey : longKey;
                // 添加 Header 数据
                if (keyId == R.id.item_select_16_key) {
                    learnResult.append("16;");
                } else if (keyId == R.id.item_select_17_key) {
                    learnResult.append("17;");
                }
                // 拼接 key 数据
                for (DeviceKey.KeyValue value : keyToSend.values) {
                    learnResult.append(value.index).append('/').append(value.type).append(":").append(value.value).append(",");
                }
                break;
            case 5:
                DebugLog.debugPrint(TAG, "sync2iCLICKRemote MODE_SAVE_iCLICK_SHORT_SAME_AS_LONG_LONG");
                // 学习码的保存
                progressMessage = getString(R.string.msg_sync2iclick_short_key);
                showProgress(progressMessage);
                shortKey = (DeviceKey) shortKeyView.getTag();
                longKey = (DeviceKey) longKeyView.getTag();
                keyToSend = shortKey.hasValues() ? shortKey : longKey;
                // 添加 Header 数据
                if (keyId == R.id.item_select_16_key) {
                    learnResult.append("32;");
                } else if (keyId == R.id.item_select_17_key) {
                    learnResult.append("34;");
                }
                // 拼接 key 数据
                for (DeviceKey.KeyValue value : keyToSend.values) {
                    learnResult.append(value.index).append('/').append(value.type).append(":").append(value.value).append(",");
                }
                break;
        }
        // 发送保存命令
        if (!((ModeSaver)studyManager).save(learnResult.toString())) {
            dismissProgressDialog();
            DialogHelper.showConfirmDialog(getContext(), getString(R.string.simple_log_check_gateway_online_failed), getString(R.string.simple_yes), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    super.onNegativeClick(dialog);
                    getActivity().finish();
                }

                @Override
                public void onPositiveClick(DialogInterface dialog) {
                    super.onPositiveClick(dialog);
                    syncToRemote();
                }

            });
        }
    }


    /**
     * Registering here and unregistering in onDestroy keeps onKeyGet receiving chooser results
     * while the chooser screen is open. getArguments must be non-null, or reading keyId throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        keyId = args.getInt("Intents:extra_id", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain key_one, key_two, save_button and learn_label, since
        // bindKeyViews looks them up and uses them without null checks.
        return inflater.inflate(R.layout.mqtt_iclick_ie_key_management_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * After the first chooser launch, later launches ask the chooser to restore its last state.
     */
    private boolean firstLaunch = true;

    /**
     * Any key view with a DeviceKey tag consumes the long press. The action dialog opens only when
     * that key has a non-empty name.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v instanceof CheckedTextView && v.getTag() instanceof DeviceKey) {
            DeviceKey deviceKey = (DeviceKey) v.getTag();
            if (!TextUtils.isEmpty(deviceKey.name)) {
                showKeyActionDialog((CheckedTextView) v);
            }
            return true;
        }
        return false;
    }

    /**
     * The tapped view is remembered in selectedView so onKeyGet knows which key to replace. The
     * chooser gets a copy of fragmentArgs plus the serialized query params.
     */
    @Override
    protected void onKeyExtraClick(CheckedTextView v) {
        selectedView = v;
        Bundle fragmentArgs = new Bundle(this.fragmentArgs);

        // 开始新建进场景选择页面，并选择设备类型
        QueryParams params = new QueryParams();
        params.includeDeviceLink = ICLickRemoteHelper.isNonClassicModel(ICLickRemoteHelper.currentRemote);
        params.includeDeviceMacro = ICLickRemoteHelper.isNonClassicDevice(ICLickRemoteHelper.currentRemote);
        params.includeBleDevice = true;
        params.from = R.id.iclick_key_setting;
        params.chooseMode = 1; // 选择模式

        try {
            // For remotes that are not classic Tuya models, the chooser gets a one-item bParamList
            // holding DeviceKey.DEFAULT_KEY, and bParam is set to unsetIntMin.
            if (!ICLickRemoteHelper.isClassicTuyaRemote(ICLickRemoteHelper.currentRemote)) {
                JSONArray keyParams = new JSONArray();
                keyParams.put(DeviceKey.DEFAULT_KEY);
                params.bParam = QueryParams.unsetIntMin;
                params.extraJson = new JSONObject();
                params.extraJson.put("bParamList", keyParams);
            }
            fragmentArgs.putString("extra_choose_params", params.toJson().toString());
            fragmentArgs.putBoolean("SceneAndDeviceKeyChooseFragment:EXTRA_ACTION_RESTORE_LAST_STATE", !firstLaunch);
            SceneAndDeviceKeyChooseFragment.launch(getContext(), fragmentArgs);
            if (firstLaunch) {
                firstLaunch = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SmartLinkApplication.current().showToast(ErrorFormatter.getInstance().format(e));
        }
    }

    /**
     * Only the first chosen key is used. Its code is overwritten with the selected view's code, so
     * a device key picked for the long view still saves as 32 or 34.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyGet(DeviceChangeEvent event) {
        List<DeviceKey> keys = null;
        if (event.eventId == R.id.model_choose_iclick_device_key) {
            DebugLog.debugPrint(TAG, "onKeyGet model_choose_iclick_device_key");
            if (event.data instanceof List) {
                keys = (List<DeviceKey>) event.data;
            } else if (event.data instanceof DeviceKey) {
                keys = new ArrayList<DeviceKey>();
                keys.add((DeviceKey) event.data);
            }
        } else if (event.eventId == R.id.model_choose_iclick_scene_key) {
            DebugLog.debugPrint(TAG, "onKeyGet model_choose_iclick_scene_key");

            // A scene event must carry a SceneRecord. The scene is turned into a single key by
            // CommandFactory.
            SceneRecord scene = (SceneRecord) event.data;
            DeviceKey key = CommandFactory.buildScene2iCLICKKeyObject2(scene);

            keys = new ArrayList<DeviceKey>();
            keys.add(key);
        }
        // Results that arrive without a pending selection are dropped. Clearing selectedView
        // afterward stops a later event from overwriting the same view.
        if (keys != null && selectedView != null) {
            DeviceKey snapshot = (DeviceKey) selectedView.getTag();
            DeviceKey key = keys.get(0);
            key.code = snapshot.code;
            bindKey(selectedView, key);
            selectedView = null;
        }
    }
}
