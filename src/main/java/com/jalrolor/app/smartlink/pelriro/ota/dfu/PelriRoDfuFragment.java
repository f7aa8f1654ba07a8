/*
 * Runs the firmware update screen for one device. onCreate reads the device description and a
 * repeater controller from the fragment arguments. createChecker builds a version query whose
 * parameters depend on the device's info or model, the display language and the login state. When
 * the base class hands installFile a downloaded file, a worker thread streams it over TCP to the
 * repeater's LAN address. Client callbacks arrive off the main thread and are posted back, guarded
 * by the destroyed flag and isAdded; success posts an OTA status event and any failure calls
 * onInstallFailed with a message.
 */
package com.jalrolor.app.smartlink.pelriro.ota.dfu;

import app.util.DebugLog;
import app.util.UpdateInfoBase;

import app.device.command.DeviceInfo;
import app.device.command.DeviceControllerObject;

import app.update.VersionInfo;
import app.update.VersionChecker;

import app.permission.LanguageManager;

import dialog.DialogHelper;

import event.OtaStatusEvent;

import account.AccountManager;

import app.common.toast.SmartLinkApplication;

import app.command.ControllerManager;

import app.transport.LocalTcpServerConfig;

import app.device.edit.BigFileTransmissionTCPClient;
import app.device.edit.PanelCallback;
import app.device.edit.ErrorCodeException;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.update.QADKMultiChannelOTAFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class PelriRoDfuFragment extends QADKMultiChannelOTAFragment {

    /**
     * Created on the install worker thread, and only when the repeater is reachable on the LAN;
     * onDestroy and the transfer callbacks detach and close it.
     */
    private BigFileTransmissionTCPClient otaClient;
    /**
     * Parsed from the "OtaDeviceInfo:extra_json_string" argument, and stays null when that
     * argument is missing or empty.
     */
    private DeviceInfo deviceInfo;
    /**
     * Its mac selects the LAN TCP configuration in installFile, and it is attached as the device
     * of the success event.
     */
    private DeviceControllerObject repeaterInfo;
    /**
     * Set in onDestroy so that progress and finish callbacks still arriving from the transfer
     * thread stop posting UI work.
     */
    private boolean destroyed = false;

    @Override
    protected String getCurrentVersion() {
        // The current version shown comes from the parsed device info, so onCreate must have found
        // the JSON argument.
        return deviceInfo.versionName;
    }

    @Override
    protected void setupProgress() {
        super.setupProgress();
        // The bar stays indeterminate until installFile switches it to a determinate 0 to 100
        // scale for the transfer.
        progressBar.setIndeterminate(true);
        progressBar.setMax(100);
    }

    @Override
    protected void bindItem(VersionItem item, VersionInfo info) {
        super.bindItem(item, info);
        if (info == null) {
            return; // the base hid the item
        }
        // The label joins the version code name and the release date through the string resource's
        // format.
        item.checkBox.setText(getString(R.string.device_firmware_dfu_version_dispaly, info.versionCodeName, info.releaseDate));
        item.checkBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        View noteView = item.noteView;
        if (noteView instanceof TextView) {
            ((TextView) noteView).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    protected VersionChecker createChecker() {
        // The checker key is a fixed prefix followed by the device model.
        VersionChecker checker = new VersionChecker(getContext(), "com.jalrolor.app.smartlink.aym.uf_"+deviceInfo.model);
        // With no info value the query names the app from the model; otherwise the info value is
        // passed as the app parameter as is.
        if (TextUtils.isEmpty(deviceInfo.info)) {
            checker.customUrl = "https://updates.example/ota/v2/getVersion.ashx?app=uf__" + deviceInfo.model;
        } else {
            checker.customUrl = "https://updates.example/ota/v2/getVersion.ashx?app=" + deviceInfo.info;
        }

        // Language and user id are appended only when available, in that order; a logged-in user
        // with a language set gets both suffixes, lang first.
        if (LanguageManager.getInstance().hasNames()) {
            checker.customUrl = checker.customUrl + "&lang=" + LanguageManager.getInstance().getDisplayName();
        }
        if (AccountManager.getInstance().isLoggedIn()) {
            checker.customUrl = checker.customUrl + "&uid=" + AccountManager.getInstance().getUserId();
        }
        // A non-empty localUpdateFile makes the checker use that path as its cache file, and its
        // parent directories are created first so the file can be written there.
        if (!TextUtils.isEmpty(deviceInfo.localUpdateFile)) {
            checker.cacheFile = new File(deviceInfo.localUpdateFile);
            checker.cacheFile.getParentFile().mkdirs();
        }
        DebugLog.debugPrint("PelriRoDfuFragment", "getMultiChannelOTAVersionInfo mUpdateServiceUrl="+checker.customUrl);
        return checker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty default means a missing argument leaves deviceInfo null.
        String json = getArguments().getString("OtaDeviceInfo:extra_json_string", "");
        if (!TextUtils.isEmpty(json)) {
            deviceInfo = DeviceInfo.parse(json);
        }
        repeaterInfo = new DeviceControllerObject();
        // The super repeater argument wins over the JSON query when both are present; with
        // neither, repeaterInfo stays an empty object.
        if (getArguments().containsKey("extra_super_repeater_json_string")) {
            repeaterInfo.loadFromJson(getArguments().getString("extra_super_repeater_json_string", ""));
        } else if (getArguments().containsKey("Intents:extra_json_query")) {
            repeaterInfo.loadFromJson(getArguments().getString("Intents:extra_json_query", ""));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the client is closed so that callbacks arriving during the close return
        // early.
        destroyed = true;
        if (otaClient != null) {
            // The listener is cleared first so no further callbacks reach this fragment, and both
            // calls run on a new thread rather than the one running onDestroy.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    otaClient.setListener((PanelCallback) null);
                    otaClient.close();
                }
            }).start();
        }
    }

    @Override
    protected void installFile(final File apkFile) {
        DebugLog.debugPrint("PelriRoDfuFragment", "doInstall " + apkFile.getAbsolutePath());
        // The bar switches to determinate 0 to 100 before any transfer starts.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // Connection and file work run on a new thread, and every UI change is posted back through
        // the application's main-thread post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLog.debugPrint("PelriRoDfuFragment", "Thread doInstall...");
                // The LAN config is looked up by the repeater's mac; only an in-LAN config with a
                // non-empty IP goes on, connecting to port 9999 of that IP.
                LocalTcpServerConfig localTcpServerConfig = ControllerManager.getInstance().getLocalTcpServerConfig(repeaterInfo.mac);
                if (localTcpServerConfig != null && localTcpServerConfig.isInLan && !TextUtils.isEmpty(localTcpServerConfig.localIp)) {
                    otaClient = new BigFileTransmissionTCPClient(localTcpServerConfig.localIp, 9999);
                } else {
                    // When the LAN is unreachable, a message and onInstallFailed run on the main
                    // thread, and this thread ends without creating a client.
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showMessage(getActivity(), getString(R.string.message_cannot_access_lan));
                            onInstallFailed();
                        }
                    });
                    return;
                }
                PanelCallback callback = new PanelCallback() {
                    @Override
                    public void onConnectionChanged(boolean connected) {
                        System.out.println("doInstall OTA onConnect "+ connected);
                    }

                    @Override
                    public void onProgressChanged(final int progress) {
                        DebugLog.debugPrint("PelriRoDfuFragment", "doInstall OTA progressChanged "+progress);
                        // Progress is dropped after onDestroy, and the isAdded check in the posted
                        // runnable covers a detach between post and run.
                        if (destroyed) {
                            return;
                        }
                        SmartLinkApplication.current().post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressBar.setIndeterminate(false);
                                    updateProgress(progress);
                                }
                            }
                        });
                    }

                    @Override
                    public void onTransferFinished(final int resultCode) {
                        // The same destroyed guard skips both the result handling and the close
                        // below.
                        if (destroyed) {
                            return;
                        }
                        DebugLog.debugPrint("PelriRoDfuFragment", "finish");
                        SmartLinkApplication.current().post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    // A result code of 0 means success; any other code is turned
                                    // into text by ErrorCodeException for the log and the dialog.
                                    if (resultCode == 0) {
                                        DebugLog.debugPrint("PelriRoDfuFragment", "doInstall OTA finish");
                                        statusView.setText(R.string.message_operation_success);
                                        // The event carries source action_ota_update, status 1 and
                                        // the repeater, plus the selected model name and version
                                        // when a selection exists.
                                        OtaStatusEvent event = new OtaStatusEvent();
                                        event.source = R.id.action_ota_update;
                                        event.status = 1;
                                        event.device = repeaterInfo;
                                        // 升级的版本信息
                                        UpdateInfoBase selectedInfo = getSelectedInfo();
                                        if (selectedInfo != null) {
                                            event.title = selectedInfo.modelName;
                                            event.message = selectedInfo.versionCodeName;
                                        }
                                        event.post();
                                        onInstallSuccess();
                                    } else {
                                        DebugLog.debugPrint("PelriRoDfuFragment", "doInstall OTA error " + ErrorCodeException.getErrorMessage(getContext(), resultCode));
                                        onInstallFailed();
                                        DialogHelper.showMessage(getContext(), ErrorCodeException.getErrorMessage(getContext(), resultCode));
                                    }
                                }
                            }
                        });
                        // The client is detached and closed on the callback's own thread right
                        // after the result is posted, whatever the result.
                        otaClient.setListener((PanelCallback) null);
                        otaClient.close();
                    }
                };
                // The listener is attached before open so that connection and transfer events are
                // delivered from the start.
                otaClient.setListener(callback);
                // 发送文件
                if (otaClient.open()) {
                    try {
                        // if local update file is existed, use it.
                        if (!TextUtils.isEmpty(deviceInfo.forceLocalUpdate)) {
                            final File force = new File(deviceInfo.forceLocalUpdate);
                            if (force.exists()) {
                                // The file goes out with type argument 3, its name, its byte
                                // length and a fresh input stream, the same as the downloaded-file
                                // branch.
                                otaClient.sendFile(3, force.getName(), force.length(), new FileInputStream(force));
                            } else {
                                SmartLinkApplication.current().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFileMissing(force);
                                    }
                                });
                                otaClient.setListener((PanelCallback) null);
                                otaClient.close();
                                return;
                            }
                        } else {
                            otaClient.sendFile(3, apkFile.getName(), apkFile.length(), new FileInputStream(apkFile));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    SmartLinkApplication.current().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                onInstallFailed();
                                DialogHelper.showMessage(getActivity(), getString(R.string.message_connect_device_failed));
                            }
                        }
                    });
                }
            }

            // Runs on the main thread through post; it shows the missing file's absolute path in a
            // dialog and then reports failure.
            private void showFileMissing(File force) {
                DialogHelper.showMessage(getActivity(), "本地更新文件不存在 " + force.getAbsolutePath());
                onInstallFailed();
            }
        }).start();
    }

    protected int getProductType() {
        // The product type is the device's versionCode.
        return deviceInfo.versionCode;
    }
}
