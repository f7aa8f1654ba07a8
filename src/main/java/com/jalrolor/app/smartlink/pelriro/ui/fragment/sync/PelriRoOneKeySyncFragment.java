/*
 * Runs a staged copy of the current device's scenes and enabled if-then rules from the server to
 * the device over a local TCP connection, and shows each stage on screen. When the service
 * connects, a background thread fetches scenes and then rules, stores them locally and keeps the
 * ones to send in itemsToSync. Pressing start runs syncData2, which sends each item through a
 * BigFileTransmissionTCPClient whose PanelCallback reports progress and per-item results. After
 * that comes either a scene bind request or the finish screen. Background threads never touch
 * views; they post WHAT_* messages to the handler. The syncStep field records the current stage,
 * which the step methods check and retry reuses, and the cancelled flag stops posting after the
 * user leaves.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import app.device.command.SceneRecord;

import app.device.command.RalviMex;

import app.address.DeviceBase;

import app.common.toast.SmartLinkApplication;

import app.command.ControllerManager;
import app.command.CommandFactory;

import app.transport.LocalTcpServerConfig;

import app.controller.ControllerTcpService;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoBaseFragment;
import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;

import app.device.edit.BigFileTransmissionTCPClient;
import app.device.edit.ErrorCodeException;
import app.device.edit.GatewayRequestHelper;
import app.device.edit.PanelCallback;


import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.AccountInfo;

import org.greenrobot.eventbus.EventBus;

import event.DeviceChangeEvent;

/**
 * 一键同步scene下的if then数据
 *
 */
public class PelriRoOneKeySyncFragment extends PelriRoBaseFragment {
    protected Button closeButton, startButton, retryButton, cancelButton;
    protected ProgressBar progressBar;
    protected TextView progressText;

    private TextView statusText;
    private ScrollView logScrollView;
    private TextView logText;
    /**
     * Holds the per-item result log shown in logText. Entries are inserted at position 0, so the
     * newest result is at the top.
     */
    private StringBuilder logBuilder = new StringBuilder();

    /**
     * Holds 0 before anything starts, then one of the SYNC_STEP_* values. onCenterServiceConnected
     * starts work only while it is still 0, and each step method does nothing unless it matches
     * its own stage.
     */
    private int syncStep = 0;

    /**
     * Filled by prepareSceneData: first the scenes that have at least one item, then the rules
     * whose enable is 1. The list order is the order in which syncData2 sends them.
     */
    private List<Object> itemsToSync = new ArrayList<>(200);//包含SceneRecord或者AutoRule
    /**
     * Collects each item whose WHAT_STEP_SYNC_ITEM_FINISH message had arg1 other than 1. While it
     * is non-empty, the next syncData2 run resends only these items. WHAT_STEP_FINISH uses it to
     * choose between the failure screen and the success screen.
     */
    private List<Object> failedItems = new ArrayList<>(200);
    /**
     * Set by WHAT_STEP_SYNC_ITEM_START and read by WHAT_STEP_SYNC_ITEM_FINISH. Finish messages
     * carry no item, so each result is credited to the item that started most recently.
     */
    private Object currentItem;
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the creating
     * thread's looper. Every view update in this class goes through it.
     */
    private Handler handler;
    /**
     * Set to true by close, cancel and onDestroy, and nothing in this class sets it back to false.
     * The handler, the worker threads and the TCP callbacks all check it before doing more work.
     */
    private boolean cancelled = false;
    /**
     * Created in syncData2 and set back to null only inside releaseClient.
     */
    private BigFileTransmissionTCPClient syncClient;
    /**
     * Held by releaseClient, so release calls made at once from onDestroy, WHAT_STEP_FAIL and the
     * end of syncData2 close the client only once.
     */
    private Object lock = new Object();

    /**
     * Message codes for the handler. They are separate from the SYNC_STEP_* stage values stored in
     * syncStep.
     */
    private static final int WHAT_STEP_PREPARE_SCENE_DATA = 0;
    private static final int WHAT_STEP_SYNC_SCENE_DATA = 1;
    private static final int WHAT_STEP_SYNC_DATA = 2;
    private static final int WHAT_STEP_SYNC_ITEM_START = 3;
    private static final int WHAT_STEP_SYNC_ITEM_PROGRESS = 4;
    private static final int WHAT_STEP_SYNC_ITEM_FINISH = 5;
    private static final int WHAT_STEP_SCENE_BIND_MAC = 6;
    private static final int WHAT_STEP_FINISH = 10;
    private static final int WHAT_STEP_FAIL = 11;
    private static final int WHAT_STEP_COPY_ONLY = 20;

    /**
     * Stage values kept in syncStep. Retry in onClick decides what to rerun from these.
     */
    private static final int SYNC_STEP_PREPARE_SCENE_DATA = 1;
    private static final int SYNC_STEP_SYNC_DATA = 2;
    private static final int SYNC_STEP_SCENE_BIND_MAC = 3;
    private static final int SYNC_STEP_FINISH = 4;

    private static final String TAG = "PelriRoOneKeySyncFragment";
    /**
     * Argument key. When present, syncData2 connects to the device with this mac instead of
     * currentDevice, and the scene bind step is skipped.
     */
    private static final String EXTRA_TARGET_DEVICE_MAC = TAG + ":extra_target_device_mac";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Worker threads and TCP callbacks post here, so all view changes run on the handler's
        // thread. The cancelled check drops any messages still queued after the user closes the
        // screen.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (cancelled) {
                    return;
                }
                switch (msg.what) {
                    // Resets the screen to an indeterminate bar, clears both item lists and the
                    // log, then calls prepareSceneData. That call only works if syncStep was
                    // already set to SYNC_STEP_PREPARE_SCENE_DATA by the sender.
                    case WHAT_STEP_PREPARE_SCENE_DATA: {
                        logBuilder.setLength(0);
                        progressText.setText("");
                        progressText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(true);
                        startButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.action_sync_one_key_step_prepare_scene_title);
                        logScrollView.setVisibility(View.GONE);
                        logText.setText("");
                        logBuilder.setLength(0);
                        failedItems.clear();
                        itemsToSync.clear();
                        prepareSceneData();
                        break;
                    }
                    // Preparation is done. The user must press start before anything is sent to
                    // the device. Only SceneRecord and RalviMex entries are counted.
                    case WHAT_STEP_SYNC_SCENE_DATA: {
                        progressText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        startButton.setVisibility(View.VISIBLE);
                        int sceneCount = 0;
                        int ifThenCount = 0;
                        for (Object obj : itemsToSync) {
                            if (obj instanceof SceneRecord) {
                                sceneCount++;
                            } else if (obj instanceof RalviMex) {
                                ifThenCount++;
                            }
                        }
                        // For example, 3 scenes and 4 rules fill the two placeholders of the ready
                        // message with 3 and 4.
                        statusText.setText(getString(R.string.action_sync_one_key_step_prepare_scene_finish_title, sceneCount, ifThenCount));
                        break;
                    }
                    // Switches to a determinate bar for per-item progress. syncData2 runs only
                    // because start and retry set syncStep to SYNC_STEP_SYNC_DATA before they post
                    // this message.
                    case WHAT_STEP_SYNC_DATA: {
                        logBuilder.setLength(0);
                        startButton.setVisibility(View.GONE);
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText("");
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.action_sync_one_key_step_start_sync_data);
                        logScrollView.setVisibility(View.VISIBLE);
                        logText.setText("");
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(0);
                        cancelButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                        syncData2();
                        break;
                    }
                    // arg1 is the 1-based position and arg2 the batch size, so the third of seven
                    // items shows "3/7". The bar goes back to 0 for each new item.
                    case WHAT_STEP_SYNC_ITEM_START: {
                        progressBar.setProgress(0);
                        currentItem = msg.obj;
                        if (currentItem instanceof SceneRecord) {
                            final SceneRecord sceneRecord = (SceneRecord) currentItem;
                            String sceneName;
                            // A scene with an empty label is shown with the mystudy_scene string
                            // as its prefix instead of the label.
                            if (TextUtils.isEmpty(sceneRecord.label)) {
                                sceneName = getString(R.string.mystudy_scene) + "--" + sceneRecord.sceneName;
                            } else {
                                sceneName = sceneRecord.label + "--" + sceneRecord.sceneName;
                            }
                            statusText.setText(getString(R.string.action_sync_one_key_step_sync_one_scene_title, sceneName));
                        } else if (currentItem instanceof RalviMex) {
                            final RalviMex ralviMex = (RalviMex) currentItem;
                            statusText.setText(getString(R.string.action_sync_one_key_step_sync_one_if_then_title, ralviMex.ruleName));
                        }
                        DebugLog.debugPrint(TAG, "handleMessage WHAT_STEP_SYNC_ITEM_START " + statusText.getText().toString());
                        progressText.setText(String.valueOf(msg.arg1) + "/" + String.valueOf(msg.arg2));
                        break;
                    }
                    case WHAT_STEP_SYNC_ITEM_PROGRESS:
                        DebugLog.debugPrint(TAG, "handleMessage WHAT_STEP_SYNC_ITEM_PROGRESS progress " + msg.arg1);
                        progressBar.setProgress(msg.arg1);
                        break;
                    // arg1 equal to 1 means success. Any other value is a failure, and msg.obj
                    // then carries the error text from ErrorCodeException. An item of neither type
                    // logs an empty entry.
                    case WHAT_STEP_SYNC_ITEM_FINISH: {
                        final String currentItemStr;
                        if (currentItem instanceof SceneRecord) {
                            final SceneRecord sceneRecord = (SceneRecord) currentItem;
                            String sceneName = null;
                            if (TextUtils.isEmpty(sceneRecord.label)) {
                                if (msg.arg1 == 1) {
                                    currentItemStr = getString(R.string.action_sync_one_key_step_sync_one_scene_finish, sceneRecord.sceneName);
                                } else {
                                    currentItemStr = getString(R.string.action_sync_one_key_step_sync_one_scene_fail, sceneRecord.sceneName, String.valueOf(msg.obj));
                                }
                            } else {
                                sceneName = sceneRecord.label + "--" + sceneRecord.sceneName;
                                if (msg.arg1 == 1) {
                                    currentItemStr = getString(R.string.action_sync_one_key_step_sync_one_scene_finish, sceneName);
                                } else {
                                    currentItemStr = getString(R.string.action_sync_one_key_step_sync_one_scene_fail, sceneName, String.valueOf(msg.obj));
                                }
                            }
                        } else if (currentItem instanceof RalviMex) {
                            final RalviMex ralviMex = (RalviMex) currentItem;
                            if (msg.arg1 == 1) {
                                currentItemStr = getString(R.string.action_sync_one_key_step_sync_one_if_then_finish, ralviMex.ruleName);
                            } else {
                                currentItemStr = getString(R.string.action_sync_one_key_step_sync_one_if_then_fail, ralviMex.ruleName, String.valueOf(msg.obj));
                            }
                        } else {
                            currentItemStr = "";
                        }
                        DebugLog.debugPrint(TAG, "handleMessage WHAT_STEP_SYNC_ITEM_FINISH " + currentItemStr);

                        logBuilder.insert(0, currentItemStr + "\n\n");
                        logText.setText(logBuilder.toString());
                        // A failed item is kept for retry. The item itself comes from currentItem,
                        // not from the message.
                        if (msg.arg1 != 1) { //同步失败
                            DebugLog.debugPrint(TAG, "handleMessage WHAT_STEP_SYNC_ITEM_FINISH add FailSyncObject");
                            failedItems.add(currentItem);
                        }
                        break;
                    }
                    // Posted when preparation found nothing to send. Only the close button stays
                    // on screen.
                    case WHAT_STEP_COPY_ONLY: {
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        logScrollView.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.action_sync_one_key_step_sync_copy_only_title);
                        cancelButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        break;
                    }
                    // Shows an indeterminate bar while bindSceneMac sends its request.
                    // bindSceneMac does nothing unless syncStep is SYNC_STEP_SCENE_BIND_MAC.
                    case WHAT_STEP_SCENE_BIND_MAC: {
                        progressBar.setIndeterminate(true);
                        progressText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        bindSceneMac();
                        break;
                    }
                    // With failures, retry and cancel replace close, and the message depends on
                    // which types failed. For example, 2 failed scenes and 0 failed rules choose
                    // the scene-only text with 2. Without failures, the counts come from the whole
                    // itemsToSync list.
                    case WHAT_STEP_FINISH: {
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        if (failedItems.size() > 0) {
                            retryButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.GONE);
                            int sceneCount = 0;
                            int ifThenCount = 0;
                            for (Object obj : failedItems) {
                                if (obj instanceof SceneRecord) {
                                    sceneCount++;
                                } else if (obj instanceof RalviMex) {
                                    ifThenCount++;
                                }
                            }
                            if (sceneCount > 0 && ifThenCount > 0) {
                                statusText.setText(getString(R.string.action_sync_one_key_step_sync_one_scene_and_if_then_all_fail_title, sceneCount, ifThenCount));
                            } else if (sceneCount > 0) {
                                statusText.setText(getString(R.string.action_sync_one_key_step_sync_one_scene_fail_title, sceneCount));
                            } else if (ifThenCount > 0) {
                                statusText.setText(getString(R.string.action_sync_one_key_step_sync_one_if_then_fail_title, ifThenCount));
                            }
                        } else {
                            int sceneCount = 0;
                            int ifThenCount = 0;
                            for (Object obj : itemsToSync) {
                                if (obj instanceof SceneRecord) {
                                    sceneCount++;
                                } else if (obj instanceof RalviMex) {
                                    ifThenCount++;
                                }
                            }
                            statusText.setText(getString(R.string.action_sync_one_key_step_sync_one_scene_and_if_then_all_success_title, sceneCount, ifThenCount));
                        }
                        break;
                    }
                    // The client is released on a new thread so the socket close does not run on
                    // the handler's thread. The error text in msg.obj becomes the status, and
                    // retry and cancel are offered.
                    case WHAT_STEP_FAIL: {
                        if (syncClient != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    releaseClient();
                                }
                            }).start();
                        }
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        logScrollView.setVisibility(View.GONE);
                        statusText.setText(String.valueOf(msg.obj));
                        closeButton.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pelriro_onkey_sync_progress_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelled is set before the release, so callbacks and the send loop stop posting to the
        // handler. The release runs on a new thread only when a client exists.
        cancelled = true;
        if (syncClient != null) {
            new Thread(()->{
                releaseClient();
            }).start();
        }
    }

    /**
     * Does nothing if syncClient is already null.
     */
    private void releaseClient() {
        // The listener is cleared before close so no further callbacks reach the handler. Setting
        // the field to null makes any later call return at the check above.
        synchronized (lock) {
            if (syncClient == null) {
                return;
            }
            syncClient.setListener((PanelCallback) null);
            syncClient.close();
            syncClient = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up here, after onCreate has built the handler. Button clicks all go to
        // onClick.
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressText = view.findViewById(R.id.progressText);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        startButton = view.findViewById(R.id.start);
        startButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.gateway_cancel);
        cancelButton.setOnClickListener(this);
        retryButton = view.findViewById(R.id.retry);
        retryButton.setOnClickListener(this);
        closeButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        statusText = (TextView) view.findViewById(R.id.status);
        logScrollView = (ScrollView) view.findViewById(R.id.logScrollView);
        logText = (TextView) view.findViewById(R.id.log);
    }

    @Override
    protected void onCenterServiceConnected(ControllerTcpService controllerTcpService) {
        super.onCenterServiceConnected(controllerTcpService);
        // Nothing starts until the service connects, and only on the first connection while
        // syncStep is 0. If items are already prepared, it goes straight to the ready screen.
        // Otherwise it sets syncStep before posting so that prepareSceneData's guard passes.
        if (syncStep == 0) {
            if (itemsToSync.size() > 0) {
                Message msg = Message.obtain();
                msg.what = WHAT_STEP_SYNC_SCENE_DATA;
                handler.sendMessage(msg);
            } else {
                syncStep = SYNC_STEP_PREPARE_SCENE_DATA;
                handler.sendEmptyMessage(WHAT_STEP_PREPARE_SCENE_DATA);
            }
        }
    }

    /**
     * 准备同步的数据
     *
     */
    private void prepareSceneData() {
        // Runs two blocking server requests on a new thread. The second runs only if the first
        // succeeded. syncStep stays at the prepare stage throughout, so a retry after any failure
        // reruns both requests.
        if (syncStep == SYNC_STEP_PREPARE_SCENE_DATA) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    try {
                        // First request: the scene list for this account, home, device label and
                        // device mac.
                        JSONObject jsonObject = new JSONObject();
                        final AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
                        jsonObject.put("uid", accountInfo.uid);
                        jsonObject.put("pwd", accountInfo.pwd);
                        jsonObject.put("home_id", HomeManagerFragment.getCurrentHomeId());
                        jsonObject.put("label", currentDevice.getBxkLabel());
                        jsonObject.put("device_mac", currentDevice.mac);
                        JSONObject queryObject = GatewayRequestHelper.buildRequest("xygj.iclick.scene.getroom", jsonObject);
                        ApiResponse apiResponse = GatewayRequestHelper.requestSync(true, queryObject);
                        // Checked after the blocking request returns, so a screen closed in the
                        // meantime gets no further messages.
                        if (cancelled) {
                            return;
                        }
                        if (apiResponse.isSuccess()) {
                            // Each parsed scene is stamped with the current uid before it is saved
                            // locally. Only scenes with at least one item are queued to send.
                            List<SceneRecord> sceneList = DeviceBase.parseList(SceneRecord.class, apiResponse.dataArray);
                            for(SceneRecord r : sceneList) {
                                r.uid = accountInfo.uid;
                            }
                            int saveResult = DeviceBase.saveList(sceneList, getContext().getContentResolver(), null);
                            DebugLog.debugPrint(TAG, "stepSync SYNC_STEP_PREPARE_SCENE_DATA saveList " + saveResult);

                            if (sceneList.size() > 0) {
                                for (SceneRecord record : sceneList) {//只同步那些item条数大于0的scene
                                    if (record.getItems().size() > 0) {
                                        itemsToSync.add(record);
                                    }
                                }
                            }
                            success = true;
                        } else {
                            // On a failed response, success stays false, so the rule request below
                            // is skipped.
                            Message m = Message.obtain();
                            m.what = WHAT_STEP_FAIL;
                            m.obj = apiResponse.message;
                            handler.sendMessage(m);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message m = Message.obtain();
                        m.what = WHAT_STEP_FAIL;
                        m.obj = SmartLinkApplication.current().getErrorMessage(e);
                        handler.sendMessage(m);
                    }
                    // Second request: the rule list for this account, home and device mac.
                    if (success) {
                        try {
                            success = false;
                            JSONObject jsonObject = new JSONObject();

                            final AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
                            jsonObject.put("uid", accountInfo.uid);
                            jsonObject.put("pwd", accountInfo.pwd);
                            jsonObject.put("home_id", HomeManagerFragment.getCurrentHomeId());
                            jsonObject.put("device_mac", currentDevice.mac);
                            JSONObject queryObject = GatewayRequestHelper.buildRequestChecked("xygj.auto.rule.query", jsonObject, false);
                            ApiResponse apiResponse = GatewayRequestHelper.requestSync(true, queryObject);

                            if (cancelled) {
                                return;
                            }
                            if (apiResponse.isSuccess()) {
                                // Old rules for this uid and mac are deleted before the new list
                                // is saved, so the delete cannot remove the rows just written.
                                int delcount = RalviMex.deleteRule(requireContext().getContentResolver(), accountInfo.uid, currentDevice.mac);//清除之前的同步结果
                                DebugLog.debugPrint(TAG, "stepSync SYNC_STEP_PREPARE_IF_THEN_DATA delete old records " + delcount);

                                List<RalviMex> autoRulies = DeviceBase.parseList(RalviMex.class, apiResponse.dataArray);
                                for(RalviMex r : autoRulies) {
                                    r.uid = accountInfo.uid;
                                }
                                // Every parsed rule is saved locally, but only rules with enable
                                // equal to 1 are queued to send.
                                int saveCount = DeviceBase.saveList(autoRulies, getContext().getContentResolver(), null);
                                DebugLog.debugPrint(TAG, "stepSync SYNC_STEP_PREPARE_IF_THEN_DATA saveList " + saveCount);

                                if (autoRulies.size() > 0) {
                                    for (RalviMex record : autoRulies) {//只同步处于开启的if then
                                        if (record.enable == 1) {
                                            itemsToSync.add(record);
                                        }
                                    }
                                }
                                success = true;
                            } else {
                                final Message m = Message.obtain();
                                m.what = WHAT_STEP_FAIL;
                                m.obj = apiResponse.message;
                                handler.sendMessage(m);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message m = Message.obtain();
                            m.what = WHAT_STEP_FAIL;
                            m.obj = SmartLinkApplication.current().getErrorMessage(e);
                            handler.sendMessage(m);
                        }
                        // With nothing to send, the copy-only screen is shown and the user never
                        // gets a start button.
                        if (success) {
                            //同步下一步
                            if (itemsToSync.size() > 0) {
                                Message msg = Message.obtain();
                                msg.what = WHAT_STEP_SYNC_SCENE_DATA;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(WHAT_STEP_COPY_ONLY);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 在scene同步到网关后，重新绑定scene的mac地址
     */
    private void bindSceneMac() {
        // Runs on the handler's thread. It gathers the sceneId of every scene in itemsToSync, not
        // just those that succeeded. If there are none, for example when only rules were sent, it
        // goes straight to the finish screen.
        if (syncStep == SYNC_STEP_SCENE_BIND_MAC) {
            final JSONArray jsonArray = new JSONArray();
            for (Object sceneRecord : itemsToSync) {
                if (sceneRecord instanceof SceneRecord) {
                    jsonArray.put(((SceneRecord) sceneRecord).sceneId);
                }
            }
            if (jsonArray.length() == 0) {
                final Message m = Message.obtain();
                m.what = WHAT_STEP_FINISH;
                handler.sendMessage(m);
            } else {
                final Account account = AccountManager.getInstance().getCurrentAccount();
                try {
                    // The request is built by hand with "method" and "para" keys rather than
                    // through GatewayRequestHelper.buildRequest.
                    JSONObject queryObject = new JSONObject();
                    queryObject.put("method", "xygj.iclick.scene.bind.mac");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", account.uid);
                    jsonObject.put("pwd", account.pwd);
                    jsonObject.put("sid", jsonArray);//新的scene_id_json数组
                    jsonObject.put("device_mac", currentDevice.mac);
                    queryObject.put("para", jsonObject);
                    DebugLog.debugPrint(TAG, "stepSync sceneBindMac doInBackground queryObject " + queryObject.toString());
                    // The request is asynchronous. onComplete moves the screen on and, on success,
                    // posts a DeviceChangeEvent so scene lists elsewhere refresh. onResult saves
                    // any scenes the server returns, stamped with the uid.
                    GatewayRequestHelper.requestAsync(true, queryObject, new RequestHelper.RequestCallback() {
                        @Override
                        public void onComplete(ApiResponse apiResponse) {
                            if (apiResponse.isSuccess()) {
                                final Message m = Message.obtain();
                                m.what = WHAT_STEP_FINISH;
                                handler.sendMessage(m);

                                final DeviceChangeEvent event = new DeviceChangeEvent();
                                event.eventId = R.id.model_refresh_iclick_scene_list;
                                EventBus.getDefault().post(event);
                            } else {
                                final Message m2 = Message.obtain();
                                m2.what = WHAT_STEP_FAIL;
                                // A failed response becomes WHAT_STEP_FAIL with the server message
                                // wrapped in the bind error text. syncStep is still
                                // SYNC_STEP_SCENE_BIND_MAC, so retry repeats only this request.
                                m2.obj = getString(R.string.action_sync_one_key_step_scene_bind_mac_error_title, apiResponse.message);
                                handler.sendMessage(m2);
                            }
                        }

                        @Override
                        public void onResult(ApiResponse apiResponse) {
                            if (apiResponse.isSuccess()) {
                                List<SceneRecord> sceneList = DeviceBase.parseList(SceneRecord.class, apiResponse.dataArray);
                                for(SceneRecord r : sceneList) {
                                    r.uid = account.uid;
                                }
                                int saveResult = DeviceBase.saveList(sceneList, getContext().getContentResolver(), null);
                                DebugLog.debugPrint(TAG, "stepSync sceneBindMac saveList " + saveResult);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message m = Message.obtain();
                    m.what = WHAT_STEP_FAIL;
                    m.obj = getString(R.string.action_sync_one_key_step_scene_bind_mac_error_title, SmartLinkApplication.current().getErrorMessage(e));
                    handler.sendMessage(m);
                }
            }
        }
    }

    /**
     * 通过TCP把scene和if then同步到设备
     */
    private void syncData2() {
        // Runs on a new thread and needs syncStep to be SYNC_STEP_SYNC_DATA. It reuses an open
        // client, or else builds one from the LAN config of the target mac.
        if (syncStep == SYNC_STEP_SYNC_DATA) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //连接TCP
                    boolean copyDataToAnotherOnly = false;
                    if (syncClient == null || syncClient.isSocketClosed()) {
                        String deviceMac = currentDevice.mac;
                        Bundle arguments = getArguments();
                        // copyDataToAnotherOnly is set only when a new client is built for the
                        // argument mac. A reused open client leaves it false.
                        if (arguments != null && arguments.containsKey(EXTRA_TARGET_DEVICE_MAC)) {
                            deviceMac = arguments.getString(EXTRA_TARGET_DEVICE_MAC);
                            DebugLog.logError(TAG, "syncData() EXTRA_TARGET_DEVICE_MAC " + deviceMac);
                            copyDataToAnotherOnly = true;
                        }
                        LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(deviceMac);
                        // Fails before any client is made unless the device has a LAN config with
                        // a non-empty local IP.
                        if (localTcpServerConfig == null || !localTcpServerConfig.isInLan || TextUtils.isEmpty(localTcpServerConfig.localIp)) {
                            final Message m = Message.obtain();
                            m.what = WHAT_STEP_FAIL;
                            m.obj = getString(R.string.action_device_tcp_syncing_device_tcp_config_error);
                            handler.sendMessage(m);
                            return;
                        }
                        syncClient = new BigFileTransmissionTCPClient(localTcpServerConfig.localIp, 9999);
                        syncClient.receiveTimeout = 0L;
                        syncClient.sendTimeout = 0L;
                        PanelCallback panelCallback = new PanelCallback() {
                            @Override
                            public void onProgressChanged(int progress) {
                                // The callbacks only turn client events into handler messages.
                                // After cancel they post nothing.
                                if (cancelled) {
                                    return;
                                }
                                DebugLog.debugPrint(TAG, "stepSync doInstall SyncItem progressChanged " + progress);
                                Message m = Message.obtain();
                                m.what = WHAT_STEP_SYNC_ITEM_PROGRESS;
                                m.arg1 = progress;
                                handler.sendMessage(m);
                            }

                            @Override
                            public void onConnectionChanged(boolean onConnect) {
                                System.out.println("stepSync doInstall SyncItem onConnect " + onConnect);
                            }

                            @Override
                            public void onTransferFinished(int errorCode) {
                                if (cancelled) {
                                    return;
                                }
                                // Error code 0 becomes arg1 = 1, which the handler reads as
                                // success. Any other code becomes arg1 = 0, with its text in
                                // m.obj.
                                if (errorCode == 0) {
                                    DebugLog.debugPrint(TAG, "stepSync doInstall SyncItem finish");
                                    Message m = Message.obtain();
                                    m.what = WHAT_STEP_SYNC_ITEM_FINISH;
                                    m.arg1 = 1;
                                    handler.sendMessage(m);
                                } else {
                                    DebugLog.debugPrint(TAG, "stepSync doInstall SyncItem error " + ErrorCodeException.getErrorMessage(getContext(), errorCode));
                                    Message m = Message.obtain();
                                    m.what = WHAT_STEP_SYNC_ITEM_FINISH;
                                    m.arg1 = 0;
                                    m.obj = ErrorCodeException.getErrorMessage(getContext(), errorCode);
                                    handler.sendMessage(m);
                                }
                            }
                        };

                        // The callback is registered before connect() so that progress and result
                        // frames arriving right after the connection opens are not missed. The
                        // callback's onProgressChanged carries item progress
                        // (0..100, matching setMax(100)), and onTransferFinished carries an item's
                        // final error code, where 0 means success.
                        syncClient.setListener(panelCallback);//建立TCP连接的时候，就监听接受到的数据

                        boolean isConnected = syncClient.open();
                        // A failed open leaves the created client in syncClient. It is released
                        // when the handler processes WHAT_STEP_FAIL.
                        if (!isConnected) {
                            if (cancelled) {
                                return;
                            }
                            Message m1 = Message.obtain();
                            m1.what = WHAT_STEP_FAIL;
                            m1.obj = getString(R.string.action_device_sync_one_key_tcp_fail);
                            handler.sendMessage(m1);
                            return;
                        }
                    }

                    // The loop runs over a copy, so failedItems.add on the handler's thread cannot
                    // change the list being iterated. For example, after 2 of 10 items fail, a
                    // retry sends only those 2 and shows 1/2 and 2/2. failedItems is cleared so
                    // failures in this run are collected afresh.
                    final List<Object> itemsToSyncCopy;
                    if (failedItems.size() > 0) {
                        itemsToSyncCopy = new ArrayList<>(failedItems);
                        failedItems.clear();
                    } else {
                        itemsToSyncCopy = new ArrayList<>(itemsToSync);
                    }
                    Object obj;
                    for (int i = 0, len = itemsToSyncCopy.size(); i < len; i++) {
                        if (cancelled) {
                            DebugLog.debugPrint(TAG, "stepSync SYNC_STEP_SYNC_DATA canceled");
                            return;
                        }
                        obj = itemsToSyncCopy.get(i);
                        // The start message is posted before the send so the status already names
                        // the item while its progress arrives.
                        final Message m1 = Message.obtain();
                        m1.what = WHAT_STEP_SYNC_ITEM_START;
                        m1.arg1 = i + 1;
                        m1.arg2 = itemsToSyncCopy.size();
                        m1.obj = obj;
                        handler.sendMessage(m1);
                        if (obj instanceof SceneRecord) {
                            final SceneRecord sceneRecord = (SceneRecord) obj;
                            // Each item is turned into bytes by CommandFactory and sent as a
                            // stream of known length.
                            final byte[] setSet = CommandFactory.buildSceneSetRequestData(sceneRecord);
                            // The type code is 1 for a scene and 2 for an if-then rule, and the
                            // key is the record id as a string. sendData's result is not checked.
                            // Success or failure reaches the UI only through onTransferFinished.
                            syncClient.sendFile(1, String.valueOf(sceneRecord.getDeviceId()), setSet.length, new ByteArrayInputStream(setSet));
                        } else if (obj instanceof RalviMex) {
                            final RalviMex ralviMex = (RalviMex) obj;
                            final byte[] setSet = CommandFactory.buildRalviMexData2(ralviMex);
                            syncClient.sendFile(2, String.valueOf(ralviMex.getRecordId()), setSet.length, new ByteArrayInputStream(setSet));
                        }
                        // Items go out one after another with a 500 ms pause. The loop does not
                        // wait for onTransferFinished before sending the next item.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (cancelled) {
                        return;
                    }

                    // A copy to another device ends here. Otherwise the scene bind step follows.
                    // syncStep is updated before posting so the next step's guard passes.
                    if (copyDataToAnotherOnly) {
                        DebugLog.debugPrint(TAG, "syncData copyDataToAnotherOnly SYNC_STEP_FINISH");
                        syncStep = SYNC_STEP_FINISH;
                        final Message m1 = Message.obtain();
                        m1.what = WHAT_STEP_FINISH;
                        handler.sendMessage(m1);
                    } else {
                        DebugLog.debugPrint(TAG, "syncData SYNC_STEP_SCENE_BIND_MAC");
                        syncStep = SYNC_STEP_SCENE_BIND_MAC;
                        handler.sendEmptyMessage(WHAT_STEP_SCENE_BIND_MAC);
                    }
                    // Releases the client after the next step is posted, so the next syncData2 run
                    // opens a new connection.
                    releaseClient();
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        // Close and cancel both set cancelled before finishing the activity, so work still in
        // progress stops posting to the handler.
        if (v.getId() == R.id.close) {
            cancelled = true;
            getActivity().finish();
        } else if (v.getId() == R.id.gateway_cancel) {
            cancelled = true;
            getActivity().finish();
        } else if (v.getId() == R.id.retry) {
            // Retry re-runs whichever step syncStep records as the current one, or resends the
            // failed items if there are any. Otherwise SYNC_STEP_FINISH has no retry path.
            if (syncStep == SYNC_STEP_PREPARE_SCENE_DATA) {
                handler.sendEmptyMessage(WHAT_STEP_PREPARE_SCENE_DATA);
            } else if (syncStep == SYNC_STEP_SYNC_DATA || failedItems.size() > 0) {
                syncStep = SYNC_STEP_SYNC_DATA;
                handler.sendEmptyMessage(WHAT_STEP_SYNC_DATA);
            } else if (syncStep == SYNC_STEP_SCENE_BIND_MAC) {
                handler.sendEmptyMessage(WHAT_STEP_SCENE_BIND_MAC);
            }
        } else if (v.getId() == R.id.start) {
            // Start moves syncStep into the data stage, which syncData2 requires before it will
            // run.
            syncStep = SYNC_STEP_SYNC_DATA;
            handler.sendEmptyMessage(WHAT_STEP_SYNC_DATA);
        } else {
            super.onClick(v);
        }
    }
}
