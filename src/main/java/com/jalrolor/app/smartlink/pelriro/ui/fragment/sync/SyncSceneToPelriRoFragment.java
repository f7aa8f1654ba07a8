/*
 * Pushes one scene record to a device as a file over a transfer channel and then registers it with
 * the server, showing progress and retry controls along the way. onCreate parses the scene from
 * the fragment arguments and resolves the target device; once the controller service connects,
 * startSync builds the payload on a background thread, picks a LAN TCP or cloud transmitter, and
 * sends the bytes. The transfer callback posts progress and the result back to the UI thread,
 * where success moves to step 2 and calls addSceneRemote. The step field decides what the retry
 * button repeats, and onDestroy sets cancelled and closes the open connection.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import com.jalrolor.app.smartlink.R;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;
import account.AccountManager;

import app.device.command.CommandList;
import app.device.command.SceneRecord;

import app.transport.LocalTcpServerConfig;

import app.controller.CommandException;
import app.controller.ControllerTcpService;

import app.common.toast.SmartLinkApplication;

import account.Account;
import account.AccountManager;

import event.DeviceChangeEvent;

import app.address.DeviceBase;

import dialog.DialogHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoBaseFragment;

import java.io.ByteArrayInputStream;

import app.command.ControllerManager;
import app.command.DevelopConfigManager;
import app.command.CommandFactory;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.edit.BigFileTransmissionTCPClient;
import app.device.edit.BigFileTransmissionClient;
import app.device.edit.BigFileTransmitter;
import app.command.GatewayRequestHelper;
import app.device.edit.PanelCallback;
import app.device.edit.ErrorCodeException;

public class SyncSceneToPelriRoFragment extends PelriRoBaseFragment {

    protected TextView statusText;
    protected ProgressBar progressBar;
    /**
     * actionButton is wired to the retry_action view, so it acts as the retry button whose
     * behaviour depends on step.
     */
    protected Button actionButton, doneButton, cancelButton;

    /**
     * Parsed from the argument JSON in onCreate; replaced by the record the server returns after a
     * successful registration.
     */
    private SceneRecord scene;
    private byte[] sceneData;
    /**
     * Whichever transmitter startSync chose; kept in a field so onDestroy can close it even after
     * the background thread ends.
     */
    private BigFileTransmitter connection;
    /**
     * Set only by onDestroy; the transfer callbacks check it so they stop posting UI work once the
     * fragment is going away.
     */
    private boolean cancelled = false;
    /**
     * 1 means the file transfer stage, 2 means the server registration stage; onClick uses it to
     * pick what a retry repeats.
     */
    private int step = 1;

    /**
     * Checks login first, then switches the views to the in-progress layout and does the rest on a
     * new thread, posting every view change back through postOnUiThread.
     */
    private void startSync() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            showError(getString(R.string.dialog_no_network_message));
            return;
        }
        statusText.setText(R.string.sync_scene_no_data);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);
        doneButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request payload is built only once and kept in the field, so a retry resends
                // the same bytes without rebuilding them.
                if (sceneData == null) {
                    sceneData = CommandFactory.buildSceneSetRequestData(scene);
                }
                // If the fragment was detached while the payload was built, stop here before any
                // UI work is posted.
                if (!isAdded()) {
                    return;
                }
                SmartLinkApplication.current().postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetProgress();
                    }
                });

                // A missing current device and a missing local TCP config are treated the same and
                // both show the hub-not-found message.
                final LocalTcpServerConfig localTcpServerConfig = currentDevice == null ? null : ControllerManager.getInstance().getLocalTcpServerConfig(currentDevice.mac);
                if (localTcpServerConfig == null) {
                    SmartLinkApplication.current().postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceNotFound();
                        }
                    });
                    return;
                }
                // LAN use starts from whether the device config reports it on the local network.
                boolean isAllowSendToLan = localTcpServerConfig.isInLan;
                boolean isAllowSendToCloud;
                // In developer mode the LAN and cloud paths can be switched off; with the cloud off, LAN is forced
                if (DevelopConfigManager.getInstance().getBoolean("develop_mode_enable", false)) {
                    boolean allowLan = DevelopConfigManager.getInstance().getBoolean("connect_lan_allow", true);
                    isAllowSendToCloud = DevelopConfigManager.getInstance().getBoolean("connect_cloud_allow", true);
                    DebugLog.debugPrint("SyncSceneToPelriRoFragment", "isAllowSendToLan allowLan=" + allowLan + ", allowWan=" + isAllowSendToCloud);
                    // Worked case: device not in LAN, developer LAN switch on, cloud switch off,
                    // so LAN is forced on. Otherwise LAN needs both isInLan and the switch; with
                    // isInLan true and the switch off it becomes false and the cloud branch is
                    // tried.
                    if (!isAllowSendToLan && allowLan && !isAllowSendToCloud) {
                        DebugLog.debugPrint("SyncSceneToPelriRoFragment", "isAllowSendToLan force allow");
                        isAllowSendToLan = true;
                    } else {
                        isAllowSendToLan = isAllowSendToLan && allowLan;
                    }
                } else {
                    // Outside developer mode the cloud is always allowed, so the not-allowed
                    // branch below can only be reached in developer mode.
                    isAllowSendToCloud = true;
                }
                if (isAllowSendToLan) {
                    // A non-empty override host string of the form host:port wins; for example
                    // host:8000 gives port 8000 via Integer.valueOf. Without it the device's local
                    // IP is used on port 9999.
                    String lanServerHostConfig = ControllerTcpService.getLanHostConfig();
                    if (!TextUtils.isEmpty(lanServerHostConfig)) {
                        String[] ipPort = lanServerHostConfig.split(":");
                        connection = new BigFileTransmissionTCPClient(ipPort[0], Integer.valueOf(ipPort[1]));
                    } else {
                        connection = new BigFileTransmissionTCPClient(localTcpServerConfig.localIp, 9999);
                    }
                } else if (isAllowSendToCloud) {
                    // The cloud address uses the same host:port form, and the client is given a
                    // session for the current device before use.
                    String[] ipPort = ControllerTcpService.getCloudUdpServiceAddress().split(":");
                    BigFileTransmissionClient cl = new BigFileTransmissionClient(ipPort[0], Integer.valueOf(ipPort[1]));
                    cl.setSession("YZK", currentDevice);
                    connection = cl;
                } else {
                    SmartLinkApplication.current().postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNotAllowedError();
                        }
                    });
                    return;
                }
                // Final copy so the callback closes the same client it was registered on, even if
                // the connection field changes later.
                final BigFileTransmitter client = connection;
                // In this callback, onProgressChanged carries transfer progress and onTransferFinished
                // carries the final result code, where 0 means success.
                PanelCallback callback = new PanelCallback() {
                    @Override
                    public void onProgressChanged(final int progress) {
                        DebugLog.debugPrint("SyncSceneToPelriRoFragment", "syncData() progressChanged " + progress);
                        // Progress arriving after cancellation is dropped without touching the
                        // views.
                        if (cancelled == true) {
                            return;
                        }
                        SmartLinkApplication.current().postOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                reportProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onConnectionChanged(boolean connected) {
                        System.out.println("syncData() onConnect " + connected);
                    }

                    @Override
                    public void onTransferFinished(final int errorCode) {
                        // When cancelled, onDestroy's closeConnection takes care of closing
                        // instead.
                        if (cancelled == true) {
                            return;
                        }
                        SmartLinkApplication.current().postOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                handleFinish(errorCode);
                            }
                        });
                        // The result is only posted, so the listener is cleared and the client
                        // closed on this thread without waiting for the UI work.
                        client.setListener(null);
                        client.close();
                    }
                };
                client.setListener(callback);
                // If open fails, nothing is sent and step stays 1, so retry restarts the whole
                // transfer. Otherwise the cached bytes are streamed with type 1, the scene's
                // device id as the name and the exact byte length.
                if (!client.open()) {
                    SmartLinkApplication.current().postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConnectError();
                        }
                    });
                } else {
                    client.sendFile(1, String.valueOf(scene.getDeviceId()), sceneData.length, new ByteArrayInputStream(sceneData));
                }

            }

            // Runs on the UI thread. Code 0 advances to step 2 and starts the server registration;
            // code 10 gets its own rejected message, and any other code is mapped to text by
            // ErrorCodeException. On error step remains 1.
            private void handleFinish(int errorCode) {
                if (!isAdded()) {
                    return;
                }
                if (errorCode == 0) {
                    DebugLog.debugPrint("SyncSceneToPelriRoFragment", "syncData() finish()");
                    step = 2;
                    addSceneRemote();
                } else {
                    DebugLog.debugPrint("SyncSceneToPelriRoFragment", "syncData() finish() error " + ErrorCodeException.getErrorMessage(getContext(), errorCode));
                    if (errorCode == 10) {
                        showError(getString(R.string.sync_scene_error_rejected));
                    } else {
                        showError(ErrorCodeException.getErrorMessage(getContext(), errorCode));
                    }
                }
            }

            private void reportProgress(int progress) {
                updateProgress(progress);
            }

            private void resetProgress() {
                progressBar.setProgress(0);
                statusText.setText(R.string.iclick_abstract_sync_data_to_remote_status_08ae);
            }

            private void showNotAllowedError() {
                showError(getString(R.string.sync_hub_not_found));
            }

            private void showConnectError() {
                if (isAdded()) {
                    showError(getString(R.string.sync_connect_failed));
                }
            }

            private void showDeviceNotFound() {
                showError(getString(R.string.sync_hub_not_found));
            }
        }).start();
    }

    /**
     * Error layout: progress hidden, done hidden, retry and cancel shown; what retry repeats
     * depends on step.
     */
    protected void showError(String errorMessage) {
        statusText.setText(errorMessage);
        progressBar.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    protected void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Each time the service connects a new transfer is started.
     */
    @Override
    protected void onCenterServiceConnected(ControllerTcpService binder) {
        super.onCenterServiceConnected(binder);
        startSync();
    }

    @Override
    public void onClick(View v) {
        // Cancel and done both just finish the hosting activity.
        switch (v.getId()) {
            case R.id.cancel_action:
                getActivity().finish();
                break;
            case R.id.done_action:
                getActivity().finish();
                break;
            case R.id.retry_action:
                // Step 1 resends the file (reusing the cached payload); step 2 only repeats the
                // server call, because the transfer already succeeded.
                if (step == 1) {
                    startSync();
                } else if (step == 2) {
                    addSceneRemote();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sync_scene_to_super_repeater, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.percent_progress);
        progressBar.setIndeterminate(false);
        // Maximum 100, so the progress values from the callback are applied directly as a 0 to 100
        // scale.
        progressBar.setMax(100);
        statusText = (TextView) view.findViewById(R.id.sync_status_message);

        doneButton = (Button) view.findViewById(R.id.done_action);
        doneButton.setOnClickListener(this);

        cancelButton = (Button) view.findViewById(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        actionButton = (Button) view.findViewById(R.id.retry_action);
        actionButton.setOnClickListener(this);

        // Before any sync starts only cancel is visible.
        doneButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = new SceneRecord();
        // Reads the scene JSON from the arguments, falling back to an empty string; getArguments
        // must be non-null. If no device is set yet, it is looked up by the scene's label.
        scene.parseJson(getArguments().getString("Intents:extra_json_query", ""));
        if (currentDevice == null) {
            setCurrentDevice(ControllerManager.getInstance().findSmartDeviceByCode(scene.label));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before closing so late callbacks stop touching the views; the close
        // itself runs on a separate thread, away from the main thread.
        cancelled = true;
        if (connection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    closeConnection();
                }
            }).start();
        }
    }

    /**
     * The listener is cleared before close so no further callbacks reach this fragment.
     */
    private void closeConnection() {
        connection.setListener(null);
        connection.close();
    }

    /**
     * 传输完成后,通知服务器更新场景的device_mac
     */
    private void addSceneRemote() {
        // Uses the logged-in account for uid and pwd; currentDevice is expected to be set here,
        // since reaching this stage required a config looked up through it.
        final Account account = AccountManager.getInstance().getCurrentAccount();

        DebugLog.debugPrint("SyncSceneToPelriRoFragment", "updateScene " + scene.sceneName);

        try {
            JSONObject queryObject = new JSONObject();
            queryObject.put("method", "xygj.iclick.scene.add");
            JSONObject paraObject = new JSONObject();
            paraObject.put("uid", account.uid);
            paraObject.put("pwd", account.pwd);
            paraObject.put("home_id", scene.homeId);
            paraObject.put("record_id", scene.recordId);
            paraObject.put("ykmessageStr", scene.messageStr);
            paraObject.put("scene_name", scene.sceneName);
            paraObject.put("label", scene.label);
            paraObject.put("device_mac", currentDevice.mac);
            queryObject.put("para", paraObject);
            // The log copy is made by reparsing the serialized JSON, so masking pwd in it leaves
            // the object that is sent unchanged.
            JSONObject logObject = new JSONObject(queryObject.toString());
            logObject.getJSONObject("para").put("pwd", "***");
            DebugLog.debugPrint("SyncSceneToPelriRoFragment", "updateScene doInBackground queryObject " + logObject.toString());
            // onComplete drives the views: success shows only done; failure shows retry and cancel
            // with the server message while step stays 2. onResult handles the returned data.
            GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    // These callbacks touch views directly, so they rely on the request helper
                    // delivering them on the UI thread.
                    if (apiResponse.isSuccess()) {
                        DebugLog.debugPrint("SyncSceneToPelriRoFragment", "场景同步完成, 更新device_mac完成");
                        progressBar.setVisibility(View.INVISIBLE);
                        statusText.setText(R.string.sync_done);
                        doneButton.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        return;
                    }
                    cancelButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    statusText.setText(apiResponse.message);
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        try {
                            DeviceChangeEvent event = new DeviceChangeEvent();
                            // The returned data is parsed into a new record, stamped with the
                            // account uid and written through the content resolver; the write
                            // result is only logged.
                            final SceneRecord scenes = DeviceBase.fromJsonChecked(SceneRecord.class, apiResponse.data);
                            scenes.uid = account.uid;
                            DebugLog.debugPrint("SyncSceneToPelriRoFragment", "updateScene doInBackground saveInDatebase " + scenes.writeToDatabase(getContext().getContentResolver(), null));
                            // An existing record id selects the update event, otherwise the add
                            // event; for example recordId 0 posts model_add_iclick_scene.
                            if (scene.recordId > 0) {
                                event.eventId = R.id.model_update_iclick_scene;
                            } else {
                                event.eventId = R.id.model_add_iclick_scene;
                            }
                            event.data = scenes;
                            event.source = SyncSceneToPelriRoFragment.class.getName();
                            org.greenrobot.eventbus.EventBus.getDefault().post(event);
                            // Later steps then work with the server's record instead of the parsed
                            // argument.
                            scene = scenes;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean sendCommand(CommandList.Command cmd) {
        if (currentDevice == null) {
            DialogHelper.show(getContext(), getString(R.string.yzk_scene_buttons_message_05a5));
            return false;
        }
        ControllerTcpService service = this.centerControlService;
        if (service != null) {
            try {
                return service.sendCommand2(cmd);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
