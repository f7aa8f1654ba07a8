/*
 * Pushes the infrared-range devices that share the current repeater's label to that repeater over
 * a local TCP file transfer, and shows progress and a result on one screen. The sync starts once
 * the controller service connects, and again on each retry. A worker thread finds the room whose
 * full name matches the repeater label, builds the payload once and caches it, then looks up the
 * repeater's LAN address and sends the bytes. Transfer callbacks arrive off the UI thread and are
 * posted back to it, and the cancelled flag set in onDestroy makes them stop touching the views.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import app.util.DebugLog;

import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;
import app.device.command.CommandList;

import app.transport.LocalTcpServerConfig;

import dialog.DialogHelper;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoBaseFragment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import app.command.ControllerManager;
import app.command.CommandFactory;

import app.controller.ControllerTcpService;
import app.controller.CommandException;

import app.device.edit.PanelCallback;
import app.device.edit.ErrorCodeException;
import app.device.edit.BigFileTransmissionTCPClient;

public class SyncCWPDevicesToPelriRoFragment extends PelriRoBaseFragment {

    protected TextView statusText;
    protected ProgressBar progressBar;
    protected Button doneButton, cancelButton, retryButton;

    private BigFileTransmissionTCPClient syncClient;
    /**
     * Written on the UI thread in onDestroy and read by the worker thread and the transfer
     * callbacks, hence volatile; once true, progress and finish callbacks are dropped.
     */
    private volatile boolean cancelled = false;
    /**
     * Starts at 1, the only value for which the Retry button restarts the sync.
     */
    private int state = 1;

    /**
     * Built on the first successful run and reused by every retry, so a retry repeats only the
     * network part.
     */
    private byte[] payload;
    private RoomObject targetDevice = null;

    /**
     * Refilled by loadMatchedDevices, which clears it first so a rebuild does not add the same
     * devices twice.
     */
    private List<DeviceControllerObject> matchedRepeaters = new ArrayList<>(100);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a device already set by the base class; otherwise it is rebuilt from the JSON
        // argument, and an empty or absent argument leaves it null, which sendCommand reports with
        // a dialog.
        if (currentDevice == null) {
            String currentDeviceJson = getArguments().getString("extra_super_repeater_json_string", "");
            if (!TextUtils.isEmpty(currentDeviceJson)) {
                currentDevice = new DeviceControllerObject();
                currentDevice.loadFromJson(currentDeviceJson);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progressBar);
        // Determinate with a maximum of 100, so transfer progress reads as a percentage; a value
        // of 40 fills the bar to 40 percent.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);

        statusText = view.findViewById(R.id.status);

        doneButton = view.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        retryButton = view.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        // Only Cancel is shown until the sync ends in success (Done) or in an error (Retry and
        // Cancel).
        doneButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_progress_wifi_pair, container, false);
    }

    @Override
    public boolean sendCommand(CommandList.Command command) {
        // Returns false in three cases: no current device (a dialog is shown), no connected
        // service, or a RuntimeException thrown by the send.
        if (currentDevice == null) {
            DialogHelper.show(getContext(), getString(R.string.toast_controller_device_nonull));
            return false;
        }
        if (centerControlService != null) {
            try {
                return centerControlService.sendCommand2(command);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    @Override
    protected void onCenterServiceConnected(ControllerTcpService controllerService) {
        // The sync is triggered here, so nothing is sent until the controller service has
        // connected.
        super.onCenterServiceConnected(controllerService);
        startSync();
    }

    /**
     * Precondition: currentDevice is non-null. Works on a copy of all devices and keeps only those
     * whose label equals the current device's label and that report infrared range.
     */
    protected void loadMatchedDevices() {
        matchedRepeaters.clear();
        for (DeviceControllerObject controller : ControllerManager.getInstance().getAllDevicesCopy()) {
            if (currentDevice.getBxkLabel().equals(controller.getBxkLabel())) {
                if (controller.isInfraredRange()) {
                    matchedRepeaters.add(controller);
                }
            }
        }
    }

    private void startSync() {
        // The preparing state is shown only before the payload exists; a retry with a cached
        // payload goes straight to the waiting-for-network state set by resetProgress.
        if (payload == null) {
            statusText.setText(R.string.status_preparing_data);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            doneButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);

            progressBar.setProgress(0);

        }
        // All lookups and network I/O run on this new thread, and each view change is posted back
        // through runOnUiThread; every helper except resetProgress checks isAdded first.
        new Thread(new Runnable() {

            private void showNoTarget() {
                if (isAdded()) {
                    showError(getString(R.string.toast_cwp_target_device_none));
                }
            }

            private void showCompleted() {
                if (isAdded()) {
                    statusText.setText(R.string.toast_sync_finish);
                    progressBar.setVisibility(View.INVISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }
            }

            private void showFinished() {
                if (isAdded()) {
                    statusText.setText(R.string.toast_sync_finish);
                    progressBar.setVisibility(View.INVISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }
            }


            private void resetProgress() {
                progressBar.setProgress(0);
                statusText.setText(R.string.status_waitting_net);
            }

            private void showConnectError() {
                if (isAdded()) {
                    showError(getString(R.string.toast_network_error));
                }
            }

            @Override
            public void run() {
                if (payload == null) {
                    // The first room whose full name equals the repeater's label becomes the
                    // target; its roomId names the transfer in sendFile.
                    for(RoomObject roomObject : ControllerManager.getInstance().getAllRoomObjectList()) {
                        if (roomObject.getFullName().equals(currentDevice.getBxkLabel())) {
                            targetDevice = roomObject;
                            break;
                        }
                    }
                    // If no room matches, or the matching room has no room id, the screen ends in
                    // the finished state with Done and no transfer takes place.
                    if (targetDevice == null || TextUtils.isEmpty(targetDevice.roomId)) {
                        SmartLinkApplication.current().runOnUiThread(() -> showCompleted());
                        return;
                    }
                    loadMatchedDevices();
                    payload = CommandFactory.buildBusCWPDevicesData(matchedRepeaters);
                }
                // Stops quietly if the fragment was detached while the payload was being built.
                if (!isAdded()) {
                    return;
                }
                // A null result from the payload builder ends in the finished state rather than in
                // an error.
                if (payload == null) {
                    SmartLinkApplication.current().runOnUiThread(() -> showFinished());
                    return;
                }
                SmartLinkApplication.current().runOnUiThread(() -> resetProgress());
                // 启动同步
                // 需要找到中继器的IP
                LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(currentDevice.mac);
                // The transfer needs the repeater, found by its MAC, to be on the LAN with a known
                // local IP; otherwise the no-target error with Retry is shown.
                if (localTcpServerConfig != null && localTcpServerConfig.isInLan && !TextUtils.isEmpty(localTcpServerConfig.localIp)) {
                    // A client left from an earlier attempt is detached and closed before it is
                    // replaced, so its callbacks no longer reach the screen.
                    if (syncClient != null) {
                        stopSync();
                    }
                    final BigFileTransmissionTCPClient client = new BigFileTransmissionTCPClient(localTcpServerConfig.localIp, 9999);
                    syncClient = client;
                    PanelCallback listener = new PanelCallback() {
                        private void showSyncResult(int error) {
                            if (isAdded()) {
                                // Error code 0 means success; code 10 shows the
                                // device-not-supported message, and any other code shows the text
                                // from ErrorCodeException.
                                if (error == 0) {
                                    DebugLog.debugPrint("SyncCWPToPelriRoFragment", "syncData() finish()");
                                    progressBar.setVisibility(View.INVISIBLE);
                                    statusText.setText(R.string.status_sync_finish);
                                    doneButton.setVisibility(View.VISIBLE);
                                    retryButton.setVisibility(View.GONE);
                                    cancelButton.setVisibility(View.GONE);
                                } else {
                                    DebugLog.debugPrint("SyncCWPToPelriRoFragment", "syncData() finish() error " + ErrorCodeException.getErrorMessage(getContext(), error));
                                    if (error == 10) {
                                        showError(getString(R.string.dialog_content_device_not_support));
                                    } else {
                                        showError(ErrorCodeException.getErrorMessage(getContext(), error));
                                    }
                                }
                            }
                        }

                        private void forwardProgress(int value) {
                            updateProgress(value);
                        }

                        @Override
                        public void onProgressChanged(int value) {
                            DebugLog.debugPrint("SyncCWPToPelriRoFragment", "syncData() progressChanged " + value);
                            if (cancelled) {
                                return;
                            }
                            SmartLinkApplication.current().runOnUiThread(() -> forwardProgress(value));
                        }

                        @Override
                        public void onConnectionChanged(boolean value) {
                            System.out.println("syncData() onConnect " + value);
                        }

                        @Override
                        public void onTransferFinished(int error) {
                            // After cancellation the result is dropped and the client is not
                            // closed here; stopSync in onDestroy closes it.
                            if (cancelled) {
                                return;
                            }
                            SmartLinkApplication.current().runOnUiThread(() -> showSyncResult(error));
                            // Detaching before close keeps anything the close triggers from
                            // reaching this listener again.
                            client.setListener((app.device.edit.PanelCallback) null);
                            client.close();
                        }
                    };
                    syncClient.setListener(listener);
                    // Covers onDestroy running between the client being stored and being opened,
                    // so a cancelled screen never opens a connection.
                    if (cancelled) {
                        stopSync();
                        return;
                    }

                    //异步执行业务代码，不影响界面更新
                    if (!syncClient.open()) {
                        SmartLinkApplication.current().runOnUiThread(() -> showConnectError());
                        return;
                    }

                    // Sends the cached payload as transfer type 5, named by the target room id,
                    // with its byte length and a stream over the same bytes.
                    syncClient.sendFile(5, targetDevice.roomId, payload.length, new ByteArrayInputStream(payload));
                } else {
                    SmartLinkApplication.current().runOnUiThread(() -> showNoTarget());
                }
            }
        }).start();
    }

    /**
     * Only called after checking syncClient is not null.
     */
    private void stopSync() {
        // Removing the listener first stops callbacks caused by the close from reaching this
        // fragment.
        syncClient.setListener((app.device.edit.PanelCallback) null);
        syncClient.close();
    }
    @Override
    public void onDestroy() {
        // 界面关闭时停止同步线程
        super.onDestroy();
        // Set before closing so callbacks still in flight see the flag and skip the UI; the close
        // runs on its own thread, off the UI thread.
        cancelled = true;
        if (syncClient != null) {
            new Thread(() -> stopSync()).start();
        }
    }

    protected void showError(String errorText) {
        statusText.setText(errorText);
        progressBar.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.GONE);
        // Errors leave Retry and Cancel visible; Retry reruns startSync and reuses any cached
        // payload.
        retryButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    protected void updateProgress(int progress) {
        // ProgressBar clamps the value to its range of 0 to 100.
        progressBar.setProgress(progress);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel and Done both just finish the activity; onDestroy then cancels any transfer still
        // running.
        if (id == R.id.btn_cancel) {
            // 退出界面就好了
            getActivity().finish();
        } else if (id == R.id.btn_done) {
            getActivity().finish();
        } else if (id == R.id.btn_retry) {
            if (state == 1) {
                startSync();
            }
        } else {
            super.onClick(v);
        }
    }
}
