/*
 * Pushes the scenes and enabled rules held in the static recoveryInfo to a gateway over a local
 * TCP session, one item at a time, and reports each result in a log view. startSync either shows
 * items that were already collected or calls collectSyncItems, which fills pendingItems and posts
 * a prepare message. The main-thread handler then updates the views and calls startSyncThread,
 * whose background thread opens the session, sends every item and posts start, progress, finish
 * and fail messages back to the handler. syncStep decides what each entry point may do, and
 * failedItems keeps failed items so that a retry sends only those. The cancelled flag stops the
 * handler, the transfer callbacks and the worker loop once the screen is closing, and
 * notifySyncComplete posts a recovery status event and finishes the activity when nothing is
 * pending or every item succeeded.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import app.util.DebugLog;

import app.device.command.SceneRecord;
import app.device.command.RalviMex;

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

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import app.command.AiHubRecoveryInfo;
import app.command.ControllerManager;
import app.command.CommandFactory;

import app.transport.LocalTcpServerConfig;

import app.device.edit.PanelCallback;
import app.device.edit.ErrorCodeException;
import app.device.edit.BigFileTransmissionTCPClient;

import event.DeviceRecoveryStatusEvent;

import com.jalrolor.app.smartlink.R;

/**
 * The progress bar, status text and done, back and sync buttons come from the base class;
 * onViewCreated assigns them and the handler toggles them.
 */
public class PelriRoOneKeyRecoveryFragment extends AbstractSyncDataToPelriRoFragment {

    /**
     * Created in onCreate with no looper argument, so it runs on the main thread; worker threads
     * and transfer callbacks change the views only by posting messages here.
     */
    private Handler handler;
    protected Button startButton;
    /**
     * Set by the done and back buttons and by runOtherFlow, and no code here clears it again; once
     * it is true, queued messages, callbacks and the send loop all stop early.
     */
    private boolean cancelled;
    /**
     * Log text with the newest entry first; each item result is inserted at index 0, and the
     * builder is emptied at the start of every run.
     */
    private StringBuilder logBuilder = new StringBuilder();
    private TextView logView;
    private ScrollView logScrollView;
    private static final String TAG = "PelriRoOneKeyRecoveryFragment";

    //AiHub恢复的信息
    public static AiHubRecoveryInfo recoveryInfo;
    /**
     * The headline status line, bound to the view with id welcome; it shows counts, the current
     * item and the final summary or error.
     */
    private TextView statusView;

    /**
     * syncStep normally moves INIT, COLLECT_ITEM, SYNC_DATA, FINISH; a run that has failures goes
     * back to SYNC_DATA so the sync button can retry.
     */
    private static final int SYNC_STEP_INIT = 0;
    private static final int SYNC_STEP_COLLECT_ITEM = 1;
    private static final int SYNC_STEP_SYNC_DATA = 2;
    private static final int SYNC_STEP_FINISH = 4;

    /**
     * Starts as 0 (SYNC_STEP_INIT) because it is an int field, so only startSync can begin the
     * flow.
     */
    private int syncStep;
    /**
     * 这里保存着当前需要同步的场景和Wifi触发请求
     */
    private List<Object> pendingItems = new ArrayList<Object>(200);
    /**
     * Filled on the main thread by the item-finish handler when an item fails; the worker copies
     * and clears it at the start of a retry.
     */
    private List<Object> failedItems = new ArrayList<Object>(200);

    /**
     * Message payloads: ITEM_START carries the 1-based index in arg1, the total in arg2 and the
     * item in obj; ITEM_PROGRESS carries the value in arg1; ITEM_FINISH carries 1 or 0 in arg1 and
     * error text in obj; FAIL carries its text in obj.
     */
    private static final int MSG_STEP_SYNC_ITEM_PREPARE = 1;
    private static final int MSG_STEP_SYNC_START = 2;
    private static final int MSG_STEP_SYNC_ITEM_START = 3;
    private static final int MSG_STEP_SYNC_ITEM_PROGRESS = 4;
    private static final int MSG_STEP_SYNC_ITEM_FINISH = 5;
    private static final int MSG_STEP_SYNC_FINISH = 10;
    private static final int MSG_STEP_SYNC_FAIL = 11;
    private static final int MSG_STEP_SYNC_COMPLETE = 20;

    /**
     * Opened by the worker and reused while its socket is still open; the worker closes and clears
     * it after its loop, and the fail handler does the same if it is still set.
     */
    private BigFileTransmissionTCPClient syncSession;
    /**
     * Set when ITEM_START is handled; ITEM_FINISH credits its result to this item, so it relies on
     * the handler queue delivering each start message before that item's finish message.
     */
    private Object currentItem;


    @Override
    public void onClick(View v) {
        // The start button, and the sync button in the SYNC_DATA step, both restart the transfer;
        // done and back stop all work and close the screen.
        int id = v.getId();
        if (id == R.id.button_done) {
            DeviceRecoveryStatusEvent event = new DeviceRecoveryStatusEvent(1, "");
            event.post();
            DebugLog.debugPrint(TAG, "onClick() button_done post DeviceRecoveryStatusEvent");
            cancelled = true;
            getActivity().finish();
        } else if (id ==R.id.button_start) {
            // The step is set before posting because startSyncThread runs only in SYNC_DATA.
            this.syncStep = SYNC_STEP_SYNC_DATA;
            handler.sendEmptyMessage(MSG_STEP_SYNC_START);
        } else if (id ==R.id.button_back) {
            cancelled = true;
            getActivity().finish();
        } else if (id == R.id.button_sync) {
            // In the collect step, the sync button collects the items again instead of sending
            // them.
            if (syncStep == SYNC_STEP_COLLECT_ITEM) {
                collectSyncItems();
            } else if (syncStep == SYNC_STEP_SYNC_DATA) {
                handler.sendEmptyMessage(MSG_STEP_SYNC_START);
            }
        } else {
            // Other ids go to the base class.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // After a cancel, messages that are still queued are dropped so that views are not
                // touched while the activity finishes.
                if (cancelled) {
                    return;
                }
                switch (msg.what) {
                    case MSG_STEP_SYNC_ITEM_PREPARE:
                        statusText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        startButton.setVisibility(View.GONE);
                        // Counts pending items by type for the summary; with 3 scenes and 2 rules
                        // pending, the status text is formatted with 3 and 2.
                        int sceneCount = 0;
                        int ruleCount = 0;
                        for (Object object: pendingItems) {
                            if (object instanceof SceneRecord) {
                                sceneCount ++;
                            } else if (object instanceof RalviMex) {
                                ruleCount ++;
                            }
                        }
                        statusView.setText(getString(R.string.label_onekey_sync_status_ok, sceneCount, ruleCount));

                        // Preparing leads straight into sending, with no user action between them.
                        syncStep = SYNC_STEP_SYNC_DATA;
                        handler.sendEmptyMessage(MSG_STEP_SYNC_START);

                        break;
                    case MSG_STEP_SYNC_START:

                        // A new run or retry clears the previous log.
                        logBuilder.setLength(0);

                        startButton.setVisibility(View.GONE);

                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("");
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.label_smartlink_onekey_sync_success_title);
                        logScrollView.setVisibility(View.VISIBLE);

                        logView.setText("");
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(0);
                        // ITEM_START resets progress to 0 and ITEM_PROGRESS then sets raw per-item
                        // values on the same scale as in onViewCreated. The bar therefore tracks
                        // one item at a time.
                        progressBar.setMax(100);


                        backButton.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.GONE);
                        syncButton.setVisibility(View.GONE);

                        startSyncThread();

                        break;
                    case MSG_STEP_SYNC_ITEM_START:
                        // Each item starts from an empty bar because progress values are per item.
                        progressBar.setProgress(0);
                        currentItem = msg.obj;
                        if (msg.obj instanceof SceneRecord) {
                            SceneRecord startedScene = (SceneRecord) msg.obj;
                            // An empty label means the scene name is prefixed with the
                            // super_repeater_ihome string instead of a label.
                            if (TextUtils.isEmpty(startedScene.label)) {
                                statusView.setText(getString(R.string.recovery_running_scene, getString(R.string.super_repeater_ihome) + "--" + startedScene.sceneName));
                            } else {
                                statusView.setText(getString(R.string.recovery_running_scene, startedScene.label + "--" + startedScene.sceneName));
                            }
                        } else if (msg.obj instanceof RalviMex) {
                            RalviMex startedRule = (RalviMex) msg.obj;
                            statusView.setText(getString(R.string.recovery_running_rule, startedRule.ruleName));
                        }
                        DebugLog.debugPrint(TAG, "handleMessage WHAT_STEP_SYNC_ITEM_START " + statusView.getText().toString());
                        // Shows the position as, for example, "2/5" for the second of five items.
                        statusText.setText(String.valueOf(msg.arg1) + "/" + String.valueOf(msg.arg2));
                        break;
                    case MSG_STEP_SYNC_ITEM_FINISH:

                        String msgString = "";
                        if (currentItem instanceof SceneRecord) {
                            SceneRecord sceneRecord = (SceneRecord) currentItem;
                            if (TextUtils.isEmpty(sceneRecord.label)) {
                                // arg1 of 1 marks success; otherwise obj holds the error text, and
                                // String.valueOf prints "null" if it is absent.
                                msgString = msg.arg1 == 1 ? getString(R.string.msg_smartlink_onekey_sync_status_scene_success, sceneRecord.sceneName) : getString(R.string.msg_smartlink_onekey_sync_status_scene_fail, sceneRecord.sceneName, String.valueOf(msg.obj));
                            } else {
                                msgString = msg.arg1 == 1 ? getString(R.string.msg_smartlink_onekey_sync_status_scene_success, sceneRecord.label+"--"+sceneRecord.sceneName) : getString(R.string.msg_smartlink_onekey_sync_status_scene_fail, sceneRecord.label+"--"+sceneRecord.sceneName, String.valueOf(msg.obj));
                            }

                        } else if (currentItem instanceof RalviMex) {
                            RalviMex rule = (RalviMex) currentItem;
                            msgString = msg.arg1 == 1 ? getString(R.string.msg_smartlink_onekey_sync_status_wifi_rule_success, rule.ruleName) : getString(R.string.msg_smartlink_onekey_sync_status_wifi_rule_fail, rule.ruleName, String.valueOf(msg.obj));
                        }
                        DebugLog.debugPrint(TAG, "handleMessage WHAT_STEP_SYNC_ITEM_FINISH " + msgString);
                        // Inserting at 0 keeps the newest result at the top of the log.
                        logBuilder.insert(0, msgString + "\n\n");
                        logView.setText(logBuilder.toString());
                        if (msg.arg1 != 1) {
                            //添加失败的, 可以重新同步
                            DebugLog.debugPrint(TAG, "handleMessage WHAT_STEP_SYNC_ITEM_FINISH add FailSyncObject");
                            // The next run of the sync button sends only the items collected here.
                            failedItems.add(currentItem);
                        }
                        break;
                    case MSG_STEP_SYNC_ITEM_PROGRESS:
                        DebugLog.debugPrint(TAG, "handleMessage WHAT_STEP_SYNC_ITEM_PROGRESS progress "+msg.arg1);
                        // The value is applied as it is, on the 0 to 100 scale set at run start.
                        progressBar.setProgress(msg.arg1);
                        break;
                    case MSG_STEP_SYNC_FINISH:
                        DebugLog.debugPrint(TAG, "handleMessage WHAT_STEP_SYNC_FINISH");
                        progressBar.setVisibility(View.GONE);
                        statusText.setVisibility(View.GONE);

                        doneButton.setVisibility(View.VISIBLE);
                        syncButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);

                        // With failures the screen stays in SYNC_DATA with sync and back shown for
                        // a retry; for example, 2 failed scenes and no failed rules select the
                        // scene-only message with 2.
                        if (failedItems.size() > 0) {
                            syncStep = SYNC_STEP_SYNC_DATA;
                            syncButton.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            doneButton.setVisibility(View.GONE);
                            // These reuse the counters declared under the prepare case, since the
                            // whole switch body is one scope.
                            sceneCount = 0;
                            ruleCount = 0;
                            for (Object object: failedItems) {
                                if (object instanceof SceneRecord) {
                                    sceneCount ++;
                                } else if (object instanceof RalviMex) {
                                    ruleCount ++;
                                }
                            }
                            if (sceneCount >0 && ruleCount >0) {
                                statusView.setText(getString(R.string.label_onekey_sync_status_error_and_finish, sceneCount, ruleCount));
                            } else if (sceneCount >0) {
                                statusView.setText(getString(R.string.label_onekey_sync_status_error_and_finish_scene, sceneCount));
                            } else if (ruleCount >0) {
                                statusView.setText(getString(R.string.label_onekey_sync_status_error_and_finish_rule, ruleCount));
                            }
                        } else {
                            // With no failures the recovery is treated as complete and the screen
                            // closes.
                            notifySyncComplete();
                        }

                        break;
                    case MSG_STEP_SYNC_FAIL:
                        // The field is cleared before the close thread starts, so a later run
                        // opens a new session and does not reuse this one.
                        if (syncSession != null) {
                            final BigFileTransmissionTCPClient sessionToClose = syncSession;
                            syncSession = null;
                            // Closing happens on a new thread because close does socket work,
                            // which must stay off the main thread (the transfer ends inside sendFile).
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    sessionToClose.close();
                                }
                            }).start();
                        }
                        progressBar.setVisibility(View.GONE);
                        statusText.setVisibility(View.GONE);
                        // The log is hidden so that only the error text in the status view is
                        // shown.
                        logScrollView.setVisibility(View.GONE);
                        statusView.setText(String.valueOf(msg.obj));

                        doneButton.setVisibility(View.GONE);
                        // syncStep is left unchanged here, so the sync button starts a new send
                        // run through MSG_STEP_SYNC_START.
                        syncButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        break;
                    case MSG_STEP_SYNC_COMPLETE:
                        // Posted by collectSyncItems when no item qualifies.
                        notifySyncComplete();
                        break;

                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onekey_sync, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These base-class fields must be set before any handler message arrives, because every
        // case writes to them.
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        statusText = (TextView) view.findViewById(R.id.status_text);

        doneButton = view.findViewById(R.id.button_done);
        doneButton.setOnClickListener(this);
        startButton = view.findViewById(R.id.button_start);
        startButton.setOnClickListener(this);

        backButton = view.findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        syncButton = view.findViewById(R.id.button_sync);
        syncButton.setOnClickListener(this);

        // Initially only back is offered; done and sync appear after a run ends.
        doneButton.setVisibility(View.GONE);
        syncButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);


        statusView = (TextView) view.findViewById(R.id.welcome);
        logScrollView = (ScrollView) view.findViewById(R.id.loginfo_scroolview);
        logView = (TextView) view.findViewById(R.id.loginfo);
    }

    /**
     * Runs only in the collect step. It looks up the gateway by the recovery MAC, then adds scenes
     * that have at least one item and rules whose enable flag is 1. A null recoveryInfo or no
     * qualifying item posts COMPLETE. Items are appended without clearing pendingItems first.
     */
    protected void collectSyncItems() {
        if (syncStep == SYNC_STEP_COLLECT_ITEM) {
            if (recoveryInfo != null) {
                // Stored in the base-class currentDevice; if no gateway matches, startSyncThread
                // falls back to the device picker.
                currentDevice = ControllerManager.getInstance().findSmartDeviceGatewayObject(recoveryInfo.deviceMac);

                if (recoveryInfo.hasScenes()) {
                    for (SceneRecord sceneRecord: recoveryInfo.scenes) {
                        if (sceneRecord.getItems().size() > 0) {
                            pendingItems.add(sceneRecord);
                        }
                    }
                }
                if (recoveryInfo.hasIfThens()) {
                    for (RalviMex ralviMex: recoveryInfo.ifThens) {
                        if (ralviMex.enable == 1) {
                            pendingItems.add(ralviMex);
                        }
                    }
                }
            }

            if (pendingItems.size() > 0) {
                Message msg = Message.obtain();
                msg.what = MSG_STEP_SYNC_ITEM_PREPARE;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(MSG_STEP_SYNC_COMPLETE);
            }
        }
    }

    /**
     * Runs only in SYNC_DATA. Without a gateway it opens the device picker and starts no transfer;
     * otherwise a worker thread sends either the failed items or all pending items.
     */
    private void startSyncThread() {
        if (syncStep == SYNC_STEP_SYNC_DATA) {
            if (currentDevice == null) {
                DebugLog.logError(TAG, "syncDataFlow() irAndRF433Gateway == null");
                // 选择结果在此不做处理
                showDevicePicker(device -> { });
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Object> listPrepareToSend = null;
                        // A session that is still open is reused; otherwise a new one is built
                        // from the gateway's LAN config.
                        if (syncSession == null || syncSession.isSocketClosed()) {
                            String virtualAiHubMac = currentDevice.mac;
                            LocalTcpServerConfig syncServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(virtualAiHubMac);
                            // A missing config, a gateway that is not on the LAN or an empty local
                            // IP ends the run with the no-LAN error before any socket is opened.
                            if (syncServerConfig == null || !syncServerConfig.isInLan || TextUtils.isEmpty(syncServerConfig.localIp)) {
                                Message msg = Message.obtain();
                                msg.what = MSG_STEP_SYNC_FAIL;
                                msg.obj = getString(R.string.msg_smartlink_onekey_error_no_lan_config);
                                handler.sendMessage(msg);
                                return;
                            }
                            syncSession = new BigFileTransmissionTCPClient(syncServerConfig.localIp, 9999);
                            syncSession.receiveTimeout = 0;
                            syncSession.sendTimeout = 0;
                            // Runs on the transfer side and only posts messages, so the handler
                            // alone touches the views.
                            final PanelCallback syncItemCallBack = new PanelCallback() {
                                @Override
                                public void onTransferFinished(int resultCode) {
                                    if (cancelled) {
                                        return;
                                    }
                                    // A result code of 0 means the item succeeded. Any other value is an
                                    // error code that is turned into readable text for the log and
                                    // the failure list.
                                    if (resultCode == 0) {
                                        DebugLog.debugPrint(TAG, "stepSync doInstall SyncItem finish");
                                        Message syncItemMsg = Message.obtain();
                                        syncItemMsg.what = MSG_STEP_SYNC_ITEM_FINISH;
                                        syncItemMsg.arg1 = 1;
                                        handler.sendMessage(syncItemMsg);
                                    } else {
                                        // A nonzero code is converted to readable text with the
                                        // fragment's context and sent as the item's failure
                                        // reason.
                                        DebugLog.debugPrint(TAG, "stepSync doInstall SyncItem error " + ErrorCodeException.getErrorMessage(getContext(), resultCode));
                                        Message syncItemMsg = Message.obtain();
                                        syncItemMsg.what = MSG_STEP_SYNC_ITEM_FINISH;
                                        syncItemMsg.arg1 = 0;
                                        syncItemMsg.obj = ErrorCodeException.getErrorMessage(getContext(), resultCode);
                                        handler.sendMessage(syncItemMsg);
                                    }
                                }

                                @Override
                                public void onProgressChanged(int progress) {
                                    if (cancelled) {
                                        return;
                                    }
                                    DebugLog.debugPrint(TAG, "stepSync doInstall SyncItem progressChanged " + progress);
                                    Message progressMsg = Message.obtain();
                                    progressMsg.what = MSG_STEP_SYNC_ITEM_PROGRESS;
                                    progressMsg.arg1 = progress;
                                    handler.sendMessage(progressMsg);
                                }

                                @Override
                                public void onConnectionChanged(boolean connected) {
                                    System.out.println("stepSync doInstall SyncItem onConnect " + connected);
                                }
                            };
                            syncSession.setListener(syncItemCallBack);

                            // If the connection fails after the fragment is detached, it returns
                            // quietly, because getString needs an attached fragment.
                            boolean connectFlag = syncSession.open();
                            if (!connectFlag) {
                                if (!isAdded()) {
                                    return;
                                }
                                Message msg = Message.obtain();
                                msg.what = MSG_STEP_SYNC_FAIL;
                                msg.obj = getString(R.string.msg_smartlink_onekey_error_connect_aihub);
                                handler.sendMessage(msg);
                                return;
                            }
                        }

                        //准备需要同步的数据
                        if (failedItems.size() > 0 ) {
                            // Copying and then clearing means the failures reported during this
                            // round become the set for the next retry.
                            listPrepareToSend = new ArrayList<Object>(failedItems);
                            failedItems.clear();
                        } else {
                            //或者将所有要同步的数据加载到缓存中
                            listPrepareToSend = new ArrayList<Object>(pendingItems);
                        }
                        byte[] buffer = null;
                        // cancelled is checked before each item, so a cancel stops the loop at the
                        // next item boundary.
                        for (int i = 0; i < listPrepareToSend.size(); i++) {
                            if (cancelled) {
                                DebugLog.debugPrint(TAG, "stepSync SYNC_STEP_SYNC_DATA canceled");
                                break;
                            }
                            Object item = listPrepareToSend.get(i);
                            Message progressMsg = Message.obtain();
                            progressMsg.what = MSG_STEP_SYNC_ITEM_START;
                            // 1-based, so the first of three items shows "1/3".
                            progressMsg.arg1 = i + 1;
                            progressMsg.arg2 = listPrepareToSend.size();
                            progressMsg.obj = item;
                            handler.sendMessage(progressMsg);

                            if (item instanceof SceneRecord) {
                                SceneRecord sceneRecord = (SceneRecord) item;
                                // Each scene is serialized to bytes and streamed with its device
                                // id as the name; rules below use their record id.
                                buffer = CommandFactory.buildSceneSetRequestData(sceneRecord);
                                syncSession.sendFile(1, String.valueOf(sceneRecord.getDeviceId()), buffer.length, new ByteArrayInputStream(buffer));

                            } else if (item instanceof RalviMex) {
                                RalviMex ralviMex = (RalviMex) item;
                                buffer = CommandFactory.buildRalviMexData2(ralviMex);
                                syncSession.sendFile(2, String.valueOf(ralviMex.getRecordId()), buffer.length, new ByteArrayInputStream(buffer));

                            }
                            try {
                                // Each item is followed by a half-second pause.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                        // Clearing the field after closing makes the next run open a new session.
                        syncSession.close();
                        syncSession = null;

                        // A cancel stops here once the session is closed.
                        if (cancelled) {
                            return;
                        }
                        DebugLog.debugPrint(TAG, "syncData copyDataToAnotherOnly SYNC_STEP_FINISH");
                        // The finish handler may move this back to SYNC_DATA if any item failed.
                        syncStep = SYNC_STEP_FINISH;
                        Message progressMsg = Message.obtain();
                        progressMsg.what = MSG_STEP_SYNC_FINISH;
                        handler.sendMessage(progressMsg);
                    }
                }).start();

            }
        }
    }

    @Override
    protected byte[] loadSyncData() {
        // Any call throws; this class sends its items through startSyncThread.
        throw new RuntimeException("Stub");
    }

    @Override
    protected void installSyncData(BigFileTransmissionTCPClient syncSession, byte[] data) {
        throw new RuntimeException("Stub");
    }

    @Override
    protected void notifySyncComplete() {
        // Completion posts the recovery event and closes the screen.
        runOtherFlow();
    }

    /**
     * Does the same as the done button: posts a DeviceRecoveryStatusEvent with status 1 and empty
     * text, sets cancelled so queued messages are ignored, and finishes the activity.
     */
    protected void runOtherFlow() {
        DeviceRecoveryStatusEvent event = new DeviceRecoveryStatusEvent(1, "");
        event.post();
        DebugLog.debugPrint(TAG, "startOtherFlow() post DeviceRecoveryStatusEvent");
        cancelled = true;
        getActivity().finish();
    }

    @Override
    protected void startSync() {
        if (syncStep == SYNC_STEP_INIT) {
            if (pendingItems.size() >0) {
                Message msg = Message.obtain();
                msg.what = MSG_STEP_SYNC_ITEM_PREPARE;
                handler.sendMessage(msg);
            } else {
                syncStep = SYNC_STEP_COLLECT_ITEM;
                collectSyncItems();
            }
        }
    }
}
