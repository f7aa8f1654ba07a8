/*
 * Configures a cloud-code remote panel. It checks the panel name and keys, makes sure a room is
 * chosen, then asks a check API whether the full code set applies. On code 1 it fetches the full
 * key set for the current iCLICK remote, merges it with the keys already shown and saves the
 * device config. Choosing a room is a round trip: the fragment registers with EventBus, opens the
 * room chooser, stores the label and home from the event, and runs the check from onResume after a
 * 300 ms delay. NotNeedTestCode runs the same check-then-fetch sequence inside a progress dialog
 * with no panel, and hands every outcome to a ResultListener instead of saving.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.ApiResponse;
import app.util.RequestHelper;
import app.util.DebugLog;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

import app.common.toast.SmartLinkApplication;

import app.command.GatewayRequestHelper;


import ir.prinorix.DirectIrKey;

import iclick.remote.ICLickRemoteHelper;

import account.AccountInfo;

import account.AccountManager;

import cloudcode.CloudCodeDevice;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import org.greenrobot.eventbus.EventBus;

import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomChooseFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;
import com.alnorix.core.view.CheckedTextView;

import event.RoomChangeEvent;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端码配置界面
 */
public class CloudCodeModePanelFragment extends StudyCodeModePanelFragment {

    /**
     * True only while the room dialog's own registration with EventBus is active, so onRoomChoose
     * removes only a registration this fragment made itself.
     */
    private boolean registeredForRoomChoose = false;
    /**
     * The cloud code parsed in onCreate. Its type and codeId go into every check and query
     * request.
     */
    private CloudCodeDevice mCDevice;

    @Override
    protected void checkAndSave() {
        // The trimmed name is stored on deviceConfig first. The checks below then run in order and
        // stop at the first failure: empty name, name still equal to defaultTitle, then
        // hasValidKeys.
        deviceConfig.setName = panelNameView.getText().toString().trim();

        if (deviceConfig.setName.length() == 0) {
            // check panel name
            DialogHelper.showMessage(getContext(), getString(R.string.tip_panel_nickname_empty));
        } else if (deviceConfig.setName.equals(defaultTitle)) {
            DialogHelper.showMessage(getContext(), getString(R.string.tip_modify_panel_title));
        } else if (!hasValidKeys()) {
            DialogHelper.showMessage(getContext(), getString(R.string.tips_params_full_code_query_error));

        } else {
            // 当前已选择的按键
            configJson = toJsonArray().toString();

            // With a room label the check starts at once. Without one, the user is asked to pick a
            // room, and the check runs later from onResume through pendingFullCodeQuery.
            if (hasRoomLabel()) {
                checkAndQueryFullCode();
            } else {
                new AlertDialogBuilder(getActivity())
                        .setMessage(R.string.ir_flash_choose_room)
                        .setNegativeButton(android.R.string.cancel)
                        .setPositiveButton(android.R.string.ok)
                        .setListener(new AlertDialogBuilder.DialogListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                super.onCancel(dialog);
                            }

                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                super.onConfirm(dialog);
                                // The fragment registers only if it is not already registered, and
                                // the flag records that this registration is its own.
                                if (!EventBus.getDefault().isRegistered(CloudCodeModePanelFragment.this)) {
                                    registeredForRoomChoose = true;
                                    EventBus.getDefault().register(CloudCodeModePanelFragment.this);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putInt("RoomChooseFragment:extra_action_id", 9);
                                RoomChooseFragment.launch(getActivity(), bundle);
                            }
                        })
                        .show();
            }
        }

    }

    /**
     * Set by onRoomChoose and cleared by onResume, which then runs the check. This delays the
     * request until the fragment is resumed after the room chooser.
     */
    private boolean pendingFullCodeQuery = false;

    /**
     * Fetches the full key set for this code and the current remote. Keys the panel already holds
     * become excluded, and the rest go into screenKeys before the config is saved.
     */
    private void queryFullCode() {
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();

            JSONObject paramsJson = new JSONObject();
            paramsJson.put("uid", accountInfo.uid);
            paramsJson.put("pwd", accountInfo.pwd);
            paramsJson.put("type", mCDevice.type);
            paramsJson.put("code_id", mCDevice.codeId);
            // Needs ICLickRemoteHelper.currentRemote to be set. Its mac and category tie the
            // returned key set to that remote.
            paramsJson.put("iclick_mac", ICLickRemoteHelper.currentRemote.mac);
            paramsJson.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
            // The progress dialog shown here is dismissed in onComplete whether the request
            // succeeds or not.
            showProgress(null);
            GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequestChecked(getQueryApi(), paramsJson, false), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {

                    if (response.isSuccess()) {
                        try {
                            List<DeviceKey> fullCodeKeys = DeviceKey.fromIrKeys(DirectIrKey.parseKeys(response.data));

                            // screenKeys is rebuilt on every successful query, so a repeated save
                            // does not add keys twice.
                            screenKeys.clear();
                            // Collects the codes of keys already on the panel. For example, views
                            // tagged with codes A and B, where B has an empty name, give the set
                            // {A}. A full code of A, B and C then adds B and C to screenKeys.
                            HashSet<Object> alreadyAddedKeys = new HashSet<>(keyViews.size());

                            for (CheckedTextView keyView : keyViews) {
                                if (keyView.getTag() instanceof DeviceKey) {
                                    DeviceKey deviceKey = (DeviceKey) keyView.getTag();
                                    // Keys with no name or no values are not counted as already
                                    // added. A full-code key with the same code can therefore
                                    // still be added to screenKeys.
                                    if (TextUtils.isEmpty(deviceKey.name)) {
                                        DebugLog.debugPrint("CloudCodeModePanelFragment", "getFullCode skip key with empty key_name");
                                    } else if (deviceKey.values == null || deviceKey.values.size() == 0) {
                                        DebugLog.debugPrint("CloudCodeModePanelFragment", "getFullCode skip key with empty keyValueList");
                                    } else {
                                        alreadyAddedKeys.add(deviceKey.keyCode);
                                    }
                                }
                            }

                            // Only keys whose keyCode is not in the set are appended, in the order
                            // the server returned them.
                            for (DeviceKey deviceKey : fullCodeKeys) {
                                if (!alreadyAddedKeys.contains(deviceKey.keyCode)) {
                                    DebugLog.debugPrint("CloudCodeModePanelFragment", "getFullCode add more key " + deviceKey.toString());
                                    screenKeys.add(deviceKey);
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure rewrites the response as code -1, with the
                            // exception's message as its text.
                            response.code = -1;
                            response.message = SmartLinkApplication.current().getExceptionMessage(e);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    dismissProgressDialog();
                    if (response.isSuccess()) {
                        // configJson is rebuilt here so it includes the keys added to screenKeys
                        // in onResult.
                        configJson = toJsonArray().toString();
                        deviceConfig.ykMessage = configJson;
                        try {
                            // Four fields are patched in deviceConfig's JSON text and written back
                            // before saving. If that JSON cannot be parsed, the exception is
                            // printed and saveDevice is not called.
                            JSONObject jsonObject = new JSONObject(deviceConfig.json);
                            jsonObject.put("ykmessageStr", configJson);
                            jsonObject.put("device_setname", getPanelName());
                            jsonObject.put("bxk_label", deviceConfig.bxkLabel);
                            jsonObject.put("home_id", deviceConfig.homeId);

                            deviceConfig.json = jsonObject.toString();

                            studyManager.saveDevice(deviceConfig);    // 提交新配置

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure only response.message is shown. The panel stays open and the
                        // config is not saved.
                        DialogHelper.showMessage(getActivity(), response.message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomChoose(RoomChangeEvent event) {
        // Only the event_room_choose state counts. Other RoomChangeEvent states leave the config
        // and the pending flag untouched.
        if (event.state == R.id.event_room_choose) {
            DebugLog.debugPrint("CloudCodeModePanelFragment", "onRoomChoose event_room_choose " + event.profile.getFullName());
            if (registeredForRoomChoose) {
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                    registeredForRoomChoose = false;
                }
            }
            deviceConfig.bxkLabel = event.profile.getFullName();
            deviceConfig.homeId = event.profile.homeId;


            // The check is not started here but on the next onResume.
            pendingFullCodeQuery = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views may be missing from the layout, hence the null checks. When present, the test
        // button is relabelled with the finish text.
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
        TextView testButton = (Button) view.findViewById(R.id.test_code);
        if (testButton != null) {
            testButton.setText(R.string.button_finish);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCDevice = new CloudCodeDevice();
        // A missing key parses as an empty string, and mCDevice is still created, so later
        // requests never see a null mCDevice.
        mCDevice.readFromJsonString(fragmentArgs.getString("CloudCodeDevice:extra_json_query", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingFullCodeQuery) {
            pendingFullCodeQuery = false;
            // The flag is cleared before posting, so the delayed check runs once per room choice.
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndQueryFullCode();
                }
            }, 300L);
        }
    }

    protected void checkAndQueryFullCode() {
        try {
            // This progress dialog is dismissed first thing in onComplete, before queryFullCode
            // shows its own.
            showProgress(null);
            AccountInfo accountInfo = AccountManager.getInstance().getAccount();

            JSONObject paramsJson = new JSONObject();
            paramsJson.put("uid", accountInfo.uid);
            paramsJson.put("pwd", accountInfo.pwd);
            paramsJson.put("type", mCDevice.type);
            paramsJson.put("code_id", mCDevice.codeId);
            GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequestChecked(getCheckApi(), paramsJson, false), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse response) {
                    dismissProgressDialog();
                    // Code 1 fetches the full code and then saves. Code 3 submits the config
                    // without fetching. Code 2 and every other code show the server message in a
                    // dialog that cannot be cancelled, and its OK button closes the activity.
                    switch (response.code) {
                        case 1:
                            queryFullCode();
                            break;
                        case 2:
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(response.message)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                            break;
                        case 3:
                            // submitConfig is inherited from StudyCodeModePanelFragment. On this
                            // path the keys are saved without any full-code merge.
                            submitConfig();
                            break;
                        default:
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(response.message)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                            break;
                    }
                }

                @Override
                public void onResult(ApiResponse response) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Protected so a subclass can point the panel at other APIs. NotNeedTestCode declares its own
     * pair returning the same strings.
     */
    protected String getQueryApi() {
        return "app.cloudcode.codeid.fullcode.query_v2";
    }

    protected String getCheckApi() {
        return "app.cloudcode.jf.getfullcode.check";
    }

    /**
     * Runs the check and then the full-code fetch for a key device while showing a progress
     * dialog, without a panel. The resulting JSON and outcome go to ResultListener rather than
     * being saved here.
     */
    public static class NotNeedTestCode extends QADKProgressDialogFragment {

        private CloudCodeDevice mCDevice;
        /**
         * Must be set through setResultListener before any request completes, because every
         * completion branch calls it without a null check.
         */
        protected ResultListener resultListener;
        /**
         * Parsed in onCreate, then updated by fetchFullCode and returned in response.result.
         */
        protected DeviceControllerObject mKeyDeviceItem;
        private boolean checkStarted = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setMessage2(getString(R.string.processing_tip));
            // Type 1 is parsed as a BrandRecord and any other value as a DeviceControllerObject, the same rule
            // the activity uses.
            if (1 == getArguments().getInt("extra_AddSmartDeviceControllerObject_type", 0)) {
                mKeyDeviceItem = new BrandRecord();
            } else {
                mKeyDeviceItem = new DeviceControllerObject();
            }
            if (mKeyDeviceItem != null) {
                mKeyDeviceItem.readFromJsonString(getArguments().getString("Intents:extra_json_query"));
            }
            mCDevice = new CloudCodeDevice();
            mCDevice.readFromJsonString(getArguments().getString("CloudCodeDevice:extra_json_query", ""));
        }

        public void setResultListener(ResultListener resultListener) {
            this.resultListener = resultListener;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The check runs on the first onResume only, so returning to this dialog does not
            // send the request again.
            if (checkStarted) {
                return;
            }
            // The flag is set before the delayed post, so a second onResume inside the 300 ms
            // window does not queue another check.
            checkStarted = true;
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndFetchFullCode();
                }
            }, 300L);
        }

        /**
         * Unlike the panel, codes 1 and 3 both lead to fetchFullCode here. Code 2 and unknown
         * codes end the flow with the check response itself.
         */
        protected void checkAndFetchFullCode() {
            try {
                AccountInfo accountInfo = AccountManager.getInstance().getAccount();

                JSONObject paramsJson = new JSONObject();
                paramsJson.put("uid", accountInfo.uid);
                paramsJson.put("pwd", accountInfo.pwd);
                paramsJson.put("type", mCDevice.type);
                paramsJson.put("code_id", mCDevice.codeId);
                GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequestChecked(getCheckApi(), paramsJson, false),
                        new RequestHelper.RequestCallback() {
                            @Override
                            public void onResult(ApiResponse response) {
                            }

                            @Override
                            public void onComplete(ApiResponse response) {
                                switch (response.code) {
                                    case 1:
                                        fetchFullCode();
                                        break;
                                    case 2:
                                        // The host dialog is dismissed before the listener is
                                        // told. The listener gets the check response with no
                                        // result set.
                                        BaseDialogFragment.dismissHostFragment(NotNeedTestCode.this);
                                        resultListener.onResult(response);
                                        break;
                                    case 3:
                                        fetchFullCode();
                                        break;
                                    default:
                                        BaseDialogFragment.dismissHostFragment(NotNeedTestCode.this);
                                        resultListener.onResult(response);
                                        break;
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the same fields as the panel's queryFullCode, including the current remote's
         * category and mac, so ICLickRemoteHelper.currentRemote must be set.
         */
        private void fetchFullCode() {
            try {
                AccountInfo accountInfo = AccountManager.getInstance().getAccount();

                JSONObject paramsJson = new JSONObject();
                paramsJson.put("uid", accountInfo.uid);
                paramsJson.put("pwd", accountInfo.pwd);
                paramsJson.put("type", mCDevice.type);
                paramsJson.put("code_id", mCDevice.codeId);
                paramsJson.put("template_id", ICLickRemoteHelper.getRemoteCategory(ICLickRemoteHelper.currentRemote));
                paramsJson.put("iclick_mac", ICLickRemoteHelper.currentRemote.mac);


                GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequestChecked(getQueryApi(), paramsJson, false), new RequestHelper.RequestCallback() {
                    @Override
                    public void onResult(ApiResponse response) {

                        if (response.isSuccess()) {
                            try {
                                List<DeviceKey> fullCodeKeys = DeviceKey.fromIrKeys(DirectIrKey.parseKeys(response.data));

                                JSONArray keyConfig = new JSONArray();

                                // Only enabled keys are written, and keys already on a panel play
                                // no part. For example, a full code with A enabled and B disabled
                                // gives a ykmessageStr holding only A's JSON.
                                for (DeviceKey dk : fullCodeKeys) {
                                    if (dk.isEnabled()) {
                                        keyConfig.put(dk.toJson());
                                    }
                                }

                                try {
                                    JSONObject jsonObject = new JSONObject(mKeyDeviceItem.json);
                                    jsonObject.put("ykmessageStr", keyConfig.toString());
                                    // The name, label and home id come from mKeyDeviceItem itself,
                                    // as parsed from the fragment arguments.
                                    jsonObject.put("device_setname", mKeyDeviceItem.setName);
                                    jsonObject.put("bxk_label", mKeyDeviceItem.bxkLabel);
                                    jsonObject.put("home_id", mKeyDeviceItem.homeId);
                                    // Writes the updated JSON back through the device object,
                                    // which is then handed over in response.result for the
                                    // listener.
                                    mKeyDeviceItem.loadFromJson(jsonObject);
                                    response.result = mKeyDeviceItem;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                // A parse failure rewrites the response as code -1, with the
                                // exception's message as its text.
                                response.code = -1;
                                response.message = SmartLinkApplication.current().getExceptionMessage(e);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onComplete(ApiResponse response) {
                        // Both branches dismiss the dialog and forward the response. The listener
                        // must check isSuccess itself and read response.result only on success.
                        if (response.isSuccess()) {
                            BaseDialogFragment.dismissHostFragment(NotNeedTestCode.this);
                            resultListener.onResult(response);
                        } else {
                            BaseDialogFragment.dismissHostFragment(NotNeedTestCode.this);
                            resultListener.onResult(response);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        protected String getQueryApi() {
            return "app.cloudcode.codeid.fullcode.query_v2";
        }

        protected String getCheckApi() {
            return "app.cloudcode.jf.getfullcode.check";
        }

        /**
         * Receives the check response for code 2 and unknown codes, and the fetch response
         * otherwise.
         */
        public interface ResultListener {
            void onResult(ApiResponse response);
        }
    }
}
