/*
 * Pushes a byte payload to a device over a local TCP connection and reports progress and the
 * outcome on screen. A sync starts when the center service connects or when the sync button is
 * pressed. startSync then moves to a worker thread, which gets the data from the subclass's
 * loadSyncData, finds the device's LAN address, opens a BigFileTransmissionTCPClient and passes it
 * to the subclass's installSyncData. The listener's progress and finish callbacks are posted back
 * to the main thread, and a zero status notifies the SyncResultCallback with getSyncKey. onDestroy
 * sets syncAborted and closes the client on a background thread.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import app.common.toast.SmartLinkApplication;
import app.command.ControllerManager;
import app.controller.CommandException;
import app.controller.ControllerTcpService;
import app.device.command.CommandList;
import app.device.edit.BigFileTransmissionTCPClient;
import app.device.edit.ErrorCodeException;
import app.device.edit.PanelCallback;
import app.transport.LocalTcpServerConfig;
import app.util.DebugLog;

import callback.SyncResultCallback;

import dialog.DialogHelper;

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

public abstract class AbstractSyncDataToPelriRoFragment extends PelriRoBaseFragment {
    /**
     * getSyncKey returns this shared object by default, so it becomes the key passed to the
     * callback unless a subclass overrides getSyncKey.
     */
    private static final Object SYNC_TOKEN = new Object();
    /**
     * If loadSyncData returns an empty array, that array is non-null and stays cached. Every later
     * retry then skips loading and shows the no-data status again.
     */
    private byte[] syncData;
    protected ProgressBar progressBar;
    protected TextView statusText;
    protected Button doneButton, backButton;
    protected Button syncButton;
    private SyncResultCallback<Object> callback;
    private boolean prepared = false;
    /**
     * Set once in onDestroy and never reset. The transfer listener checks it before it posts
     * anything.
     */
    private boolean syncAborted = false;
    @Override
    public boolean sendCommand(CommandList.Command cmd) {
        // With no current device, a dialog is shown and nothing is sent.
        if (currentDevice == null) {
            DialogHelper.showMessage(getContext(), getString(R.string.msg_device_not_found));
            return false;
        }
        // If the service is not bound, false is returned without any message. A RuntimeException
        // from sendCommand2 is printed and also gives false.
        if (centerControlService != null) {
            try {
                return centerControlService.sendCommand2(cmd);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected Object getSyncKey() {
        return SYNC_TOKEN;
    }

    /**
     * Ends an attempt in a resting state: the progress bar is hidden, Back is hidden, and Sync (to
     * retry) and Done are shown.
     */
    protected void showStatus(String status) {
        statusText.setText(status);
        progressBar.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.GONE);
        syncButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
    }



    /**
     * Replaced on each attempt by the worker thread. onDestroy reads it to close the last
     * connection.
     */
    private BigFileTransmissionTCPClient installer;


    /**
     * Called on the worker thread, and only after open() has succeeded. Progress and the result
     * come back through the listener that startSync registered.
     */
    protected abstract void installSyncData(BigFileTransmissionTCPClient installer, byte[] syncData);

    /**
     * Runs on the worker thread. A null or empty result means there is nothing to send.
     */
    protected abstract byte[] loadSyncData();

    private void closeInstaller() {
        // The listener is cleared before close(), so the fragment's callback is no longer
        // registered while the connection shuts down.
        installer.setListener((app.device.edit.PanelCallback) null);
        installer.close();
    }
    /**
     * Loaded data is cached in syncData, so a retry reuses it; the UI is reset on every start.
     */
    protected void startSync() {

        DebugLog.debugPrint("AbstractSyncDataToPelriRoFragment", "prepareSyncData() irAndRF433Gateway=" + currentDevice);
        statusText.setText(R.string.msg_sync_alarm_data_start);
        progressBar.setVisibility(View.VISIBLE);
        // The bar may still be indeterminate from onViewCreated. It is switched to determinate and
        // set to 0 here, against the max of 100.
        progressBar.setIndeterminate(false);
        backButton.setVisibility(View.GONE);
        syncButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        prepared = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loads only on the first attempt; retries reuse the cached bytes.
                if (syncData == null) {
                    syncData = loadSyncData();
                }
                if (syncData == null || syncData.length == 0) {
                    // The status is posted to the main thread. isAdded is checked there because
                    // the fragment may have detached while loading ran.
                    SmartLinkApplication.current().post(() -> {if (isAdded()) {showNoDataStatus();}});
                    return;
                }
                // If the fragment has detached, the attempt stops without touching the UI.
                if (!isAdded()) {
                    return;
                }
                SmartLinkApplication.current().post(() ->{resetProgress();});
                // A client left over from an earlier attempt is closed before it is replaced.
                if (installer != null) {
                    installer.close();
                }

                // the data can only be transferred over the local network
                LocalTcpServerConfig config = ControllerManager.getInstance().getLocalTcpServerConfig(currentDevice.mac);
                // The connection needs a config for the device's mac that is marked in-LAN and has
                // a non-empty local IP; otherwise the no-local-config status is shown.
                if (config != null && config.isInLan && !TextUtils.isEmpty(config.localIp)) {
                    installer = new BigFileTransmissionTCPClient(config.localIp, 9999);
                    PanelCallback panelCallback = new PanelCallback() {
                        @Override
                        public void onTransferFinished(int status) {
                            // After onDestroy, a finish callback is ignored and the client is left
                            // for onDestroy to close.
                            if (syncAborted) {
                                return;
                            }
                            // On finish the listener tears down its own client, then hands the
                            // status to the main thread.
                            installer.setListener((app.device.edit.PanelCallback) null);
                            installer.close();
                            SmartLinkApplication.current().post(() -> {notifyResult(status);});
                        }

                        @Override
                        public void onProgressChanged(int progress) {
                            DebugLog.debugPrint("AbstractSyncDataToPelriRoFragment", "doInstall scene progressChanged " + progress);
                            if (syncAborted) {
                                return;
                            }
                            SmartLinkApplication.current().post(() -> {notifyProgress(progress);});

                        }

                        @Override
                        public void onConnectionChanged(boolean onConnect) {
                            // Connection changes are only printed, and they do not change the UI.
                            System.out.println("doInstall OTA onConnect " + onConnect);
                        }

                        private void notifyResult(int status) {
                            // A result that arrives after the fragment detached is dropped.
                            if (isAdded()) {
                                handleSyncResult(status);
                            }
                        }

                        private void notifyProgress(int progress) {
                            updateProgress(progress);
                        }

                    };
                    installer.setListener(panelCallback);
                    // open() runs on this worker thread. If it fails, the not-connected status is
                    // shown and installSyncData is never called.
                    boolean connected = installer.open();
                    if (!connected) {

                        SmartLinkApplication.current().post(() -> {if (isAdded()) {showNotConnectedStatus();}});
                        return;
                    }

                    installSyncData(installer, syncData);
                } else {
                    SmartLinkApplication.current().post(() -> {if (isAdded()) {showNoLocalConfigStatus();}});
                }
            }
            private void resetProgress(){
                progressBar.setProgress(0);
                statusText.setText(R.string.msg_install_data_on_the_way);
            }
            private void showNoDataStatus() {
                showStatus(getString(R.string.error_alarm_data_empty));
            }
            private void showNoLocalConfigStatus() {
                showStatus(getString(R.string.msg_IR_gateway_configure_empty));
            }
            private void showNotConnectedStatus() {
                showStatus(getString(R.string.msg_connect_gateway_fails));
            }
        }).start();

    }

    public void setResultListener(SyncResultCallback<Object> callback) {
        this.callback = callback;
    }

    protected void handleSyncResult(int status) {
        // Status 0 counts as success. Status 10 gets its own string resource, and any other code
        // is turned into text by ErrorCodeException, so status 10 shows error_no_R100 instead of
        // the generic message.
        if (status == 0) {
            DebugLog.debugPrint("AbstractSyncDataToPelriRoFragment", "syncDataFinish data finish");
            // On success showStatus is not called, so the bar and buttons stay as startSync left
            // them unless the callback changes them.
            notifySyncComplete();
        } else {
            DebugLog.debugPrint("AbstractSyncDataToPelriRoFragment", "syncDataFinish data error " + ErrorCodeException.getErrorMessage(getContext(), status));
            if (status == 10) {
                showStatus(getString(R.string.error_no_R100));
            } else {
                showStatus(ErrorCodeException.getErrorMessage(getContext(), status));
            }
        }
    }

    protected void notifySyncComplete() {
        // Without a registered callback, success is only logged.
        if (callback != null) {
            callback.onComplete(getSyncKey(), currentDevice);
        }
    }

    protected void updateProgress(int progress) {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Done and Back both finish the hosting activity.
        if (id == R.id.btn_done) {
            getActivity().finish();
        } else if (id == R.id.btn_Back) {
            getActivity().finish();
        } else if (id == R.id.btn_sync) {
            // A retry through the Sync button reuses the cached syncData.
            startSync();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sync_yzk_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // syncAborted is set here, so the listener guards on it stop callbacks
        // after destroy.
        syncAborted = true;
        if (installer != null) {
            // closing the connection must not run on the main thread
            new Thread(() -> {closeInstaller();}).start();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The bar stays indeterminate until startSync runs. Listener progress values are shown
        // against a max of 100.
        progressBar.setIndeterminate(true);
        progressBar.setMax(100);
        statusText = (TextView) view.findViewById(R.id.bj_ui_profile_adapter_item_status);
        backButton = (Button) view.findViewById(R.id.btn_Back);
        backButton.setOnClickListener(this);
        doneButton = (Button) view.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        syncButton = (Button) view.findViewById(R.id.btn_sync);
        syncButton.setOnClickListener(this);
        // Before any sync, only Done is visible.
        backButton.setVisibility(View.GONE);
        syncButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCenterServiceConnected(ControllerTcpService controllerService) {
        super.onCenterServiceConnected(controllerService);
        // Each service connection starts a sync automatically.
        startSync();
    }
}
