/*
 * Drives a firmware update of a Bluetooth LE device through the Nordic DFU library, layered on the
 * kit's multi-channel OTA screen, which holds the version list, `state` and status views. onCreate
 * reads the OTA info and device JSON from the arguments, derives the bootloader-mode address,
 * registers `progressListener` and creates notification channels. installFile either starts DFU at
 * a known address or opens a scan dialog, and onBleDeviceScannedEvent starts it once the normal or
 * bootloader device is seen. The upload is started on a worker thread that first asks the existing
 * connection to close, and the listener reports progress, completion and errors back. Results that
 * arrive while the fragment is paused are held in fields until onResume.
 */
package com.jalrolor.app.smartlink.iclick.ota.dfu;

import app.util.DebugLog;
import app.util.UpdateInfoBase;

import app.bluetooth.BleManager;
import app.bluetooth.DeviceHolder;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;

import app.permission.LanguageManager;

import dialog.DialogHelper;

import event.OtaStatusEvent;

import app.update.VersionChecker;
import app.update.VersionInfo;

import account.AccountManager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteScanFragment;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.update.QADKMultiChannelOTAFragment;
import com.melritor.app.kit.update.QADKOTAFragment;
import com.alnorix.core.platformchange.n.provider.ComFileProvider;

import java.io.File;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import iclick.remote.ICLickRemoteHelper;

import event.BleDeviceScannedEvent;

import org.greenrobot.eventbus.EventBus;

public class iCLICKDfuFragment extends QADKMultiChannelOTAFragment {

    private String initFileName = null;
    private Uri initFileUri = null;
    /**
     * Set to 0 in onCreate, which makes startDfuInBackground pass the firmware as a zip package.
     */
    private int dfuMode;
    private DeviceControllerObject deviceInfo;
    private DeviceControllerObject bootloaderDeviceInfo;
    private DeviceInfo otaDeviceInfo;
    /**
     * An empty value means no target is known yet, so installFile opens the scan dialog instead of
     * starting DFU.
     */
    private String currentBleDeviceAddress = "";
    /**
     * Kept so that a later scan event can start DFU with the same file that installFile received.
     */
    private File currentFirmwareFile = null;

    private Handler handler;
    /**
     * Tracked so that listener callbacks update the UI at once only while the fragment is resumed,
     * and otherwise defer to onResume.
     */
    private boolean isResumed;
    private String pendingErrorMessage;
    private boolean completedWhilePaused;
    /**
     * Non-null while a scan dialog is open, which stops installFile from opening a second one;
     * cleared by the dismiss event.
     */
    private QADKDialogFragment scanDialogFragment;

    /**
     * The MAC must have the 17-character colon form after formatting, because the split is at
     * index 15.
     */
    public static String getBootloaderDeviceAddress(String mac) {
        if (!mac.contains(":")) {
            mac = BleManager.formatMacAddress(mac);
        }
        // 末字节加一即为bootloader模式下的地址
        String head = mac.substring(0, 15);
        String last = mac.substring(15);
        Integer lastInt = Integer.valueOf(last, 16);
        lastInt = lastInt + 1;
        lastInt = lastInt & 0xFF;
        String bootloaderAddress = head + String.format(Locale.US, "%02X", lastInt);
        DebugLog.debugPrint("iCLICKDfuFragment", "searchBootloaderDeviceAddressFor from " + mac + ", bootloaderDeviceAddress " + bootloaderAddress);
        return bootloaderAddress;
    }

    /**
     * 取消ota
     */
    private void cancelDfu() {
        final Context context = getContext();
        final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        // Sends the Nordic DFU library's pause action (0) through a local broadcast, so the running
        // service holds the upload. The cancel dialog then aborts or resumes it.
        final Intent abortAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
        abortAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 0);
        broadcastManager.sendBroadcast(abortAction);
        DfuUploadCancelFragment.newInstance().show(getChildFragmentManager(), null);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so callbacks reach this fragment only
     * between those two calls.
     */
    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            DebugLog.debugPrint("iCLICKDfuFragment", "onDeviceConnecting deviceAddress= " + deviceAddress);
            progressBar.setIndeterminate(true);
            statusView.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            DebugLog.debugPrint("iCLICKDfuFragment", "onDeviceDisconnecting deviceAddress=" + deviceAddress);
            progressBar.setIndeterminate(true);
            statusView.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Cleared first so that iCLICKDfuService.disconnect no longer waits one second once
            // the transfer is over.
            iCLICKDfuService.inBootloaderMode = false;
            DebugLog.debugPrint("iCLICKDfuFragment", "onDfuCompleted deviceAddress= " + deviceAddress);
            OtaStatusEvent otaStatusEvent = new OtaStatusEvent();
            otaStatusEvent.source = R.id.model_ota_status_event;
            // Status 1 marks success here, while the abort and error paths post status 2 through
            // OtaStatusEvent.show.
            otaStatusEvent.status = 1;
            otaStatusEvent.device = deviceInfo;
            UpdateInfoBase selectedInfo = getSelectedInfo();
            if (selectedInfo != null) {
                otaStatusEvent.title = selectedInfo.versionCodeName;
                otaStatusEvent.message = selectedInfo.note;
            }
            otaStatusEvent.post();
            // The 200 ms delay lets the status event be handled before the title and notification
            // change.
            if (isResumed) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateDeviceTitle();
                        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);
                    }
                }, 200);

            } else {
                // Replayed in onResume, because views and the activity are not updated while
                // paused.
                completedWhilePaused = true;
            }
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            iCLICKDfuService.inBootloaderMode = false;
            DebugLog.debugPrint("iCLICKDfuFragment", "onDfuAborted deviceAddress= " + deviceAddress);
            // Unlike completion and error, an abort is always handled after 200 ms, even when
            // paused, and dismissing the dialog finishes the activity.
            OtaStatusEvent.show(2, getString(R.string.iclick_dfu_text_07e0));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetState();
                    DialogHelper.showDialog(getContext(), "", getString(R.string.iclick_dfu_text_07e0), new DialogHelper.DialogCallback() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            super.onDismiss(dialog);
                            getActivity().finish();
                        }
                    });
                    ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);

                }
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            DebugLog.debugPrint("iCLICKDfuFragment", "onProgressChanged deviceAddress= " + deviceAddress + ",percent=" + percent);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
            String status = getString(R.string.format_ota_progress, percent);
            // With 40 percent and part 1 of 2, the text is the progress string for 40 followed by
            // ", " and the part string for 1 and 2; a single part shows only the progress string.
            if (partsTotal > 1) {
                status = getString(R.string.format_ota_progress, percent) + ", " + getString(R.string.dfu_status_uploading_part, currentPart, partsTotal);
            }
            statusView.setText(status);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errayType, final String message) {
            DebugLog.debugPrint("iCLICKDfuFragment", "onError deviceAddress= " + deviceAddress + ", message=" + message);
            OtaStatusEvent.show(2, getString(R.string.update_data_failed_with_reason, message));
            // The failure event is posted at once, but the dialog waits until the fragment is
            // resumed.
            if (isResumed) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetDfuUi();
                        DialogHelper.showMessage(getContext(), getString(R.string.update_data_failed_with_reason, message));
                        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);
                    }
                }, 200);
            } else {
                // Only the latest message is kept; onResume shows it and then clears it.
                pendingErrorMessage = message;
            }
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            DebugLog.debugPrint("iCLICKDfuFragment", "onEnablingDfuMode deviceAddress= " + deviceAddress);
            progressBar.setIndeterminate(true);
            statusView.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            DebugLog.debugPrint("iCLICKDfuFragment", "onDfuProcessStarting deviceAddress= " + deviceAddress);
            progressBar.setIndeterminate(true);
            // Sets the scale to 100 so that the percent values from onProgressChanged map straight
            // onto the bar.
            progressBar.setMax(100);
            statusView.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            DebugLog.debugPrint("iCLICKDfuFragment", "onFirmwareValidating deviceAddress= " + deviceAddress);
            progressBar.setIndeterminate(true);
            statusView.setText(R.string.dfu_status_validating);
        }
    };

    /**
     * Shared by the error callback and onResume, so both paths reset the same way.
     */
    public void resetDfuUi() {
        resetState();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the scan-result and dialog-dismiss subscriptions below; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        handler = new Handler();
        dfuMode = 0;
        // otaDeviceInfo feeds the version checker, the device name and the version label, so later
        // steps rely on this JSON being present.
        String otaDeviceInfoJson = getArguments().getString("OtaDeviceInfo:extra_json_string", "");
        if (!TextUtils.isEmpty(otaDeviceInfoJson)) {
            otaDeviceInfo = DeviceInfo.parse(otaDeviceInfoJson);
        }
        // Any value other than 1 counts as mode 0. Only mode 0 presets the target address from the
        // device MAC; otherwise installFile has no address and opens the scan dialog.
        int dfuType = getArguments().getInt("extra_dfu_mode", 0) == 1 ? 1 : 0;
        String deviceInfoJson = getArguments().getString("EXTRA_iCLICK_JSON", "");
        if (!TextUtils.isEmpty(deviceInfoJson)) {
            deviceInfo = new DeviceControllerObject();
            deviceInfo.loadFromJson(deviceInfoJson);
            try {
                bootloaderDeviceInfo = new DeviceControllerObject();
                JSONObject jsonObject = new JSONObject(deviceInfoJson);
                // The bootloader copy is the same device JSON with device_mac replaced; for
                // "AA:BB:CC:DD:EE:FF" it becomes "AABBCCDDEE00".
                jsonObject.put("device_mac", getBootloaderDeviceAddress(deviceInfo.mac).trim().replaceAll(":", ""));
                bootloaderDeviceInfo.readFromJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (dfuType == 0) {
                currentBleDeviceAddress = BleManager.formatMacAddress(deviceInfo.mac);
            }
            DebugLog.debugPrint("iCLICKDfuFragment", "onCreate deviceAddress " + deviceInfo.mac + ", bleDfuBootLoaderDeviceAddress " + bootloaderDeviceInfo.mac);
        }


        DfuServiceListenerHelper.registerProgressListener(getContext(), progressListener);
        // Channels exist only from Android O on; re-creating a channel with an existing id does
        // not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 初始心升级文件通知渠道
            DfuServiceInitiator.createDfuNotificationChannel(getContext());
            // 设备通知渠道
            NotificationChannel deviceChannel = new NotificationChannel("connected_device_channel", getString(R.string.channel_connected_device_name), NotificationManager.IMPORTANCE_LOW);
            deviceChannel.setDescription(getString(R.string.channel_connected_device_desc));
            deviceChannel.setShowBadge(false);
            deviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            final NotificationChannel filesChannel = new NotificationChannel("file_saved_channel", getString(R.string.channel_file_saved_name), NotificationManager.IMPORTANCE_LOW);
            filesChannel.setDescription(getString(R.string.channel_file_saved_desc));
            filesChannel.setShowBadge(false);
            filesChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // 安全通知渠道
            final NotificationChannel warningsChannel = new NotificationChannel("proximity_warnings_channel", getString(R.string.channel_proximity_warnings_name), NotificationManager.IMPORTANCE_LOW);
            warningsChannel.setDescription(getString(R.string.channel_proximity_warnings_desc));
            warningsChannel.setShowBadge(false);
            warningsChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            final NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(deviceChannel);
            manager.createNotificationChannel(filesChannel);
            manager.createNotificationChannel(warningsChannel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Matches the registration in onCreate, so the DFU service holds no callback into a
        // destroyed fragment.
        DfuServiceListenerHelper.unregisterProgressListener(getContext(), progressListener);
    }


    @Override
    public void onPause() {
        super.onPause();
        // From here on, completion and error callbacks store their result instead of showing it.
        isResumed = false;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onQADKDialogFragmentDismissFinishEvent(BaseDialogFragment.DismissEvent event) {
        // Only the scan dialog opened by installFile is tracked; clearing it lets the next
        // installFile open a new one.
        if (event.dialogFragment == scanDialogFragment) {
            scanDialogFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // 如果升级完成和错误信息是重启前发生的，重启结束后在显示
        if (completedWhilePaused) {
            updateDeviceTitle();
        }
        if (pendingErrorMessage != null) {
            resetDfuUi();
            DialogHelper.showMessage(getContext(), getString(R.string.update_data_failed_with_reason, pendingErrorMessage));
        }
        // Both deferred results are cleared together after notification 283 is cancelled, so each
        // one is shown once.
        if (completedWhilePaused || pendingErrorMessage != null) {
            ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);
            completedWhilePaused = false;
            pendingErrorMessage = null;
        }
    }

    @Override
    public boolean cancelInstallIfBusy() {
        // A running service counts as busy even when `state` is neither downloading nor
        // installing.
        if (state == QADKOTAFragment.State.DOWNLOADING || state == QADKOTAFragment.State.INSTALLING || isDfuServiceRunning()) {
            cancelDfu();
            return true;
        }
        return false;
    }

    @Override
    protected void onPreInstall(String deviceVersionName) {
        // When busy, the cancel dialog is shown instead and the base pre-install step does not
        // run.
        if (!cancelInstallIfBusy()) {
            super.onPreInstall(deviceVersionName);
        }
    }

    @Override
    protected void installFile(File firmwareFile) {
        currentFirmwareFile = firmwareFile;
        DebugLog.debugPrint("iCLICKDfuFragment", "doInstall currentBleDeviceAddress=" + currentBleDeviceAddress);
        BluetoothDevice btDevice = null;
        // getRemoteDevice is asked only for a non-empty address, so an unknown target leads to the
        // scan branch below.
        if (!TextUtils.isEmpty(currentBleDeviceAddress)) {
            btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(currentBleDeviceAddress);
        }
        if (null == btDevice) {
            if (scanDialogFragment == null) {
                // The dialog gets copies of the current arguments plus both device JSONs and the
                // dialog theme, so the scan can look for either address.
                Bundle deviceInfoArguments = new Bundle(getArguments());
                deviceInfoArguments.putString("EXTRA_iCLICK_JSON", deviceInfo.json);
                deviceInfoArguments.putString("EXTRA_BLE_DFU_BOOTLOADER_JSON", bootloaderDeviceInfo.json);
                deviceInfoArguments.putInt("Intents:extra_dialog_theme", R.style.IClick_Dialog_Theme);
                scanDialogFragment = QADKDialogFragment.newInstance2(getFragmentManager(), "iCLICKDfuFragment", iCLICKRemoteScanFragment.class, deviceInfoArguments, false);
            }
        } else {
            startDfuThread(firmwareFile);
        }
    }

    protected void startDfuThread(final File firmwareFile) {
        // DFU is started off the main thread because startDfuInBackground sleeps for two seconds.
        final Thread dfuStarterThread = new Thread(() -> startDfuStarter(firmwareFile));
        dfuStarterThread.start();
    }

    private void startDfuStarter(File firmwareFile) {
        startDfuInBackground(firmwareFile);
    }

    private void startDfuInBackground(File firmwareFile) {

        //开始升级前先关闭设备连接
        BluetoothDevice bluetoothDevice = ICLickRemoteHelper.findBluetoothDevice(deviceInfo);
        // When the device is found, a DeviceHolder is posted on the EventBus to have its current
        // connection closed, and the two-second sleep gives that time to complete before the DFU
        // service connects.
        if (bluetoothDevice != null) {
            DebugLog.debugPrint("iCLICKDfuFragment", "dfuStarterInBackground post CLoseBluetoothDeviceEvent");
            DeviceHolder deviceHolder = new DeviceHolder();
            deviceHolder.device = bluetoothDevice;
            EventBus.getDefault().post(deviceHolder);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Bonds are not kept and DFU is not forced, so the library decides whether the device
        // needs a switch into DFU mode.
        final DfuServiceInitiator starter = new DfuServiceInitiator(currentBleDeviceAddress)
                .setDeviceName(otaDeviceInfo.name)
                .setKeepBond(false)
                .setForceDfu(false);

        // Packet receipt notifications are on only below Android M (API 23), and then one is
        // requested every 12 packets.
        starter.setPacketsReceiptNotificationsEnabled(Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        starter.setPacketsReceiptNotificationsValue(12);
        //if Android 9 to start the service as a foreground service on Android 9 and targeting API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the service runs in the foreground only when the
            // FOREGROUND_SERVICE permission is granted.
            starter.setForeground(androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED);
        }

        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

        // Both the wait before each data object and the reboot wait are 400 ms.
        starter.setPrepareDataObjectDelay(400L);
        DebugLog.debugPrint("iCLICKDfuFragment", "dfuStarterInBackground setRebootTime 2000L");
        starter.setRebootTime(400L);
        // The firmware file is exposed through the file provider as a content URI, and the library
        // reads the zip package from that URI.
        if (dfuMode == 0) {
            Uri zipFileUri = ComFileProvider.getUriForFile(getActivity(), firmwareFile);
            DebugLog.debugPrint("iCLICKDfuFragment", "dfuStarterInBackground FileUri=" + zipFileUri);
            starter.setZip(zipFileUri, null);
        } else {
            starter.setBinOrHex(dfuMode, ComFileProvider.getUriForFile(getActivity(), firmwareFile), null).setInitFile(initFileUri, initFileName);
        }
        // Set just before start so the service's disconnect override waits one second during this
        // transfer.
        iCLICKDfuService.inBootloaderMode = true;

        DebugLog.debugPrint("iCLICKDfuFragment", "dfuStarterInBackground starter.start");
        // requireActivity throws if the fragment is no longer attached when this worker thread
        // gets here.
        starter.start(requireActivity(), iCLICKDfuService.class);
    }

    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the service's class name among running services and stops at the first match.
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (iCLICKDfuService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    @Override
    protected String getCurrentVersion() {
        return otaDeviceInfo.versionName;
    }

    protected int getFirmwareCode() {
        return otaDeviceInfo.versionCode;
    }

    @Override
    protected void bindItem(VersionItem item, VersionInfo info) {
        super.bindItem(item, info);
        if (info == null) {
            return; // the base hid the item
        }
        // The title combines the version name and the release date, left-aligned together with the
        // note view.
        item.checkBox.setText(getString(R.string.format_update_title, info.versionCodeName, info.releaseDate));
        item.checkBox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        if (item.noteView instanceof TextView) {
            ((TextView) item.noteView).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    @Override
    protected VersionChecker createChecker() {
        // The app name is built as "iCLICK_" plus model, "-" and feature; for example model "X1"
        // and feature "A" give "iCLICK_X1-A", with any beta code appended after it.
        VersionChecker checker = new VersionChecker(getContext(), "iCLICK_" + otaDeviceInfo.model + "-" + otaDeviceInfo.feature);
        // A beta code selects the beta update endpoint, and otherwise the standard one is used.
        if (!TextUtils.isEmpty(otaDeviceInfo.otaBetaCode)) {
            checker.appName += otaDeviceInfo.otaBetaCode;
            checker.customUrl = "https://updates.example/yzk/otabetatest/getVersion.ashx?app=";
        } else {
            checker.customUrl = "https://updates.example/yzk/ota/v2/getVersion.ashx?app=";
        }
        // The query value is the OTA info string when set, or the model name otherwise.
        if (!TextUtils.isEmpty(otaDeviceInfo.info)) {
            checker.customUrl = checker.customUrl + otaDeviceInfo.info;
        } else {
            checker.customUrl += otaDeviceInfo.model;
        }
        // Language and user id parameters are appended only when a language name exists and a user
        // is logged in.
        if (LanguageManager.getInstance().hasNames()) {
            checker.customUrl += "&lang=" + LanguageManager.getInstance().getDisplayName();
        }
        if (AccountManager.getInstance().isLoggedIn()) {
            checker.customUrl += "&uid=" + AccountManager.getInstance().getUid();
        }
        DebugLog.debugPrint("iCLICKDfuFragment", "getMultiChannelOTAVersionInfo mUpdateServiceUrl=" + checker.customUrl);
        return checker;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceScannedEvent(BleDeviceScannedEvent event) {
        BluetoothDevice bluetoothDevice = event.device;
        if (bluetoothDevice != null) {
            DebugLog.debugPrint("iCLICKDfuFragment", "onBleDeviceScannedEvent bluetoothDevice " + bluetoothDevice.getAddress());
            // The bootloader address is checked first, so a device already in bootloader mode
            // becomes the DFU target with its own address.
            if (BleManager.matchesAddress(bluetoothDevice, bootloaderDeviceInfo.mac)) {
                currentBleDeviceAddress = BleManager.formatMacAddress(bootloaderDeviceInfo.mac);
                startDfuThread(currentFirmwareFile);
            } else if (BleManager.matchesAddress(bluetoothDevice, deviceInfo.mac)) {
                currentBleDeviceAddress = BleManager.formatMacAddress(deviceInfo.mac);
                startDfuThread(currentFirmwareFile);
            }
        }
    }

    public void updateDeviceTitle() {
        statusView.setText(R.string.dfu_status_completed);
        // The base handles the success state first, and then the label shows the new version name.
        onInstallSuccess();
        if (currentVersionView != null) {
            // appInfo must be non-null here; it is read with no check.
            currentVersionView.setText(otaDeviceInfo.getDisplayModel() + "  " + appInfo.versionCodeName);
        }

    }

    public void setFindNewVersionState() {
        // Puts the screen back into the found-new-version state and refreshes the views to match.
        state = QADKOTAFragment.State.FIND_NEW_VERSION;
        updateViewState();
    }
}
