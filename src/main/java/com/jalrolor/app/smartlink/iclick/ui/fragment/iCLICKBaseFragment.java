/*
 * Manages one iCLICK remote over Bluetooth LE: it chooses the remote from the fragment arguments,
 * from the helper's shared current remote or from a chooser dialog, binds the LE service,
 * connects, waits for the iCLICK GATT service and notify setup, and then sends one command at a
 * time. Readiness is held in remoteReady. It is set when a connected GATT already lists the iCLICK
 * service, when isRemoteConnected holds, or when the notify descriptor write succeeds, and it is
 * cleared on disconnect. GATT events reach it through EventBus on the main thread and are filtered
 * by the current remote's MAC. Notifications, failed writes, timeouts and send failures clear
 * currentCommand so that the next sendCommand can go out. Subclasses plug in through empty hooks
 * such as onDeviceSelected, onLeScanResult, onServiceFound and onConnectionEstablished, and
 * connecting or sending does nothing useful until serviceConnection has set bleService.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import app.util.TaskRunner;
import app.util.FragmentArguments;
import app.util.DebugLog;

import app.bluetooth.GattEvent;
import app.bluetooth.DeviceHolder;
import app.bluetooth.BaseLeScanCallback;
import app.bluetooth.BleService;
import app.bluetooth.BleManager;
import app.bluetooth.ScanListenerHolder;
import app.bluetooth.BleDeviceInfo;
import app.bluetooth.ControlCommandSender;

import app.device.command.DeviceInfo;
import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;
import app.device.command.BrandRecord;
import app.device.command.CommandList;

import app.transport.LocalTcpServerConfig;
import app.pelriro.PelriRoHelper;
import app.command.ControllerManager;
import iclick.remote.ICLickRemoteHelper;
import app.common.toast.SmartLinkApplication;

import account.Account;
import account.AccountManager;

import dialog.DialogHelper;
import dialog.AlertDialogBuilder;

import bridge.BridgeMessage;
import app.click.ClickGattUuids;
import callback.DeviceCallback;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrolor.app.smartlink.iclick.service.iCLICKBluetoothLeService;
import com.melritor.app.kit.ui.fragment.QADKBlePermissionFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import com.jalrolor.app.smartlink.R;

public class iCLICKBaseFragment extends QADKBlePermissionFragment implements View.OnClickListener {
    /**
     * The remote being controlled. It is set from the EXTRA_iCLICK_JSON argument in onCreate or by
     * showRemoteListDialog, and its MAC filters every incoming GATT event.
     */
    public DeviceControllerObject currentRemote;
    /**
     * Parsed from the extra_json_query argument. It is a BrandRecord when the add type argument is
     * 1, otherwise a plain DeviceControllerObject.
     */
    protected DeviceControllerObject remoteParams;
    /**
     * Set only when the add type argument is 1, and then it is the same object as remoteParams;
     * otherwise it stays null.
     */
    protected BrandRecord inUseParams;
    /**
     * The command that was sent and not yet answered. While it is non-null, sendCommand refuses
     * new commands. It is cleared by a notify event, a failed write, a timeout, a send failure or
     * clearCurrentCommand.
     */
    private CommandList.Command currentCommand;
    /**
     * onCreate prefixes this with the concrete class's simple name, so a subclass named Foo logs
     * as Foo:iCLICKBaseFragment.
     */
    private String logTag = "iCLICKBaseFragment";
    protected Bundle fragmentArgs;
    protected boolean isInlineFragment = false;
    protected Account appConfig;
    protected iCLICKBluetoothLeService bleService;//蓝牙服务
    /**
     * Guards the reset of pendingUuids on disconnect.
     */
    private Object serviceLock = new Object();
    /**
     * Set before bindService is called, not when the connection arrives, so a second
     * bindBleService call made while binding does nothing. bleService can still be null while this
     * is true.
     */
    protected boolean serviceBound = false;

    private ProgressDialog connectProgressDialog;
    private ProgressDialog loadingDialog;
    private Dialog pendingDialog;

    /**
     * Room names for the room chooser. They are replaced in the background step of
     * showDeviceChooser and read in its onResult.
     */
    private List<String> deviceNames = new ArrayList<>(100);
    /**
     * 蓝牙设备是否已连接
     */
    private boolean deviceConnected = false;
    /**
     * sendCommand and sendSequenceData refuse to send while this is false.
     * onDeviceConnectionChanged(false) and setRemoteReady(false) clear it.
     */
    private boolean remoteReady = false;

    /**
     * 当前的蓝牙设备
     */
    private BluetoothDevice connectedDevice;
    private List<ClickGattUuids> pendingUuids;
    /**
     * Set in onDestroy and in closeConnectedDeviceForExit. Once it is true,
     * onBluetoothDeviceGattEvent drops every event.
     */
    protected boolean exiting = false;//是否在退出
    /**
     * 可选择的iCLICK列表
     */
    protected List<DeviceControllerObject> remoteList;

    /**
     * Loads room names off the main thread through TaskRunner, then lists them in a dialog and
     * passes the picked name to onDeviceSelected. The progress dialog is closed both on result and
     * on cancel. With no rooms a toast is shown instead of the dialog.
     */
    private void showDeviceChooser() {
        showProgressDialog("");
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public Object runInBackground() {
                deviceNames.clear();
                List<RoomObject> roomObjects = ICLickRemoteHelper.getRoomEntries();
                List<String> deviceNameList = new ArrayList<>(roomObjects.size());
                for (RoomObject device : roomObjects) {
                    deviceNameList.add(device.name);
                }
                // The new list is swapped in whole once it is built, and onResult reads it after
                // the background step has returned.
                deviceNames = deviceNameList;
                return null;
            }

            @Override
            public void onResult(Object result) {
                dismissProgressDialog();
                if (deviceNames.size() == 0) {
                    SmartLinkApplication.current().showToast(R.string.yzk_clone_gateway_device_to_other_room_toast_0879);
                    return;
                }
                // The final array lets the click listener map the index "which" back to the chosen
                // name.
                final String[] names = deviceNames.toArray(new String[0]);
                new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onDeviceSelected(names[which]);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
            }

            @Override
            public void onCancelled() {
                dismissProgressDialog();
            }
        });

    }

    /**
     * Hook for subclasses that receives the room name picked in showDeviceChooser. It does nothing
     * here.
     */
    public void onDeviceSelected(String name) {

    }

    /**
     * 判断本次获得权限的请求，看下能够执行什么操作
     */
    @Override
    protected void handlePermissionResult(int requestCode, boolean granted) {
        // 5001 is the code toggleScan passes to requestBlePermissions. On a grant the scan
        // callback is posted as a scan request event; on a denial the host is closed. Other codes
        // go to the superclass.
        if (requestCode == 5001) {
            if (granted) {
                DebugLog.debugPrint(logTag, "scanLeDevice REQUEST_SCAN_BLE_DEVICE BluetoothAdapterEnabled postStickyRequestScanBLEDeviceEvent");
                ScanListenerHolder msg = new ScanListenerHolder();
                msg.listener = scanCallback;
                ControlCommandSender.postScanRequestEvent(msg);
            } else {
                // When hosted inside a DialogFragment, only that dialog is closed rather than the
                // whole activity.
                if (getParentFragment() instanceof DialogFragment) {
                    ((DialogFragment) getParentFragment()).dismissAllowingStateLoss();
                } else {
                    getActivity().finish();
                }
            }
        } else {
            super.handlePermissionResult(requestCode, granted);
        }
    }

    /**
     * 能否开始扫描设备
     */
    public boolean canScanDevices() {
        // Returns false, so scanCallback.isScanAllowed reports false unless a subclass overrides
        // this.
        return false;
    }

    /**
     * Adapts scan callbacks to this fragment's overridable methods. Permission to scan comes from
     * canScanDevices and retries from canRetryScan. Each result goes to onLeScanResult, and a stop
     * that carries a reason is reported through onScanFailed.
     */
    protected BaseLeScanCallback scanCallback = new BaseLeScanCallback() {
        @Override
        public boolean isScanAllowed() {
            return canScanDevices();
        }

        @Override
        public synchronized void stopScanWithReason(String reason) {
            super.stopScanWithReason(reason);
            onScanFailed(reason);
        }

        @Override
        public boolean shouldRetry() {
            return canRetryScan();
        }

        @Override
        public void onScanStart() {
            super.onScanStart();
            hideScanProgress();
        }

        @Override
        public void onScanStop() {
            showScanProgress();
        }

        @Override
        public void onLeScan(BluetoothDevice bluetoothdevice, int rssi, byte[] scanRecord) {
            onLeScanResult(bluetoothdevice, rssi, scanRecord);
        }
    };

    /**
     * Hook for each scan result delivered by scanCallback. It does nothing here.
     */
    public void onLeScanResult(BluetoothDevice bluetoothdevice, int rssi, byte[] scanRecord) {

    }

    /**
     * Lets scanCallback retry by default; subclasses can return false to prevent this.
     */
    public boolean canRetryScan() {
        return true;
    }

    /**
     * Synchronized together with unbindBleService so that the flag and the bind or unbind call
     * change as one step. BIND_AUTO_CREATE starts the service if needed, and bleService is
     * assigned later in serviceConnection.onServiceConnected.
     */
    protected synchronized void bindBleService() {
        if (!serviceBound) {
            serviceBound = true;
            // Bind to the service
            Intent gattServiceIntent = new Intent(getContext(), iCLICKBluetoothLeService.class);
            getActivity().bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Runs unbindService at most once for each bind, because the flag is cleared first.
     */
    protected synchronized void unbindBleService() {
        if (serviceBound) {
            serviceBound = false;
            getActivity().unbindService(serviceConnection);
        }
    }

    /**
     * Returns false while a command is outstanding, and shows a toast only when showError is set.
     * sendCommand passes false, so that path stays silent.
     */
    protected boolean checkNoPendingCommand(boolean showError) {
        if (currentCommand != null) {
            DebugLog.logMessage(logTag, "send command failed, currentCommand != null");
            if (showError) {
                SmartLinkApplication.current().showToast(R.string.iclick_base_toast_0822);
            }
            return false;
        }
        return true;
    }

    /**
     * 判断当前指定的蓝牙设备是否连接
     */
    protected boolean isRemoteConnected() {
        // A PelriRo device counts as connected without any Bluetooth check.
        if (PelriRoHelper.isPelriRo(currentRemote)) {
            return true;
        }
        if (bleService == null) {
            return false;
        }
        // Connected means the service holds a GATT for this device's address whose service list
        // contains the iCLICK service UUID. A missing GATT or an empty or null list gives false.
        BluetoothDevice btDevice = getConnectedDevice();
        if (btDevice != null) {
            BluetoothGatt bluetoothGatt = bleService.getBluetoothGatt(btDevice.getAddress());
            if (bluetoothGatt != null) {
                List<BluetoothGattService> services = bluetoothGatt.getServices();
                if (services != null) {
                    for (BluetoothGattService bluetoothGattService : services) {
                        if (ClickGattUuids.SERVICE_UUID.equalsIgnoreCase(bluetoothGattService.getUuid().toString())) {
                            DebugLog.debugPrint(logTag, "checkiCLICKRemoteConnection " + btDevice.getAddress() + " has connected");
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 确保是可以使用的状态，否则的话连接或者搜索设备
     *
     * @return 如果可用则返回true，如果需要操作用户的才能激活，则返回false
     */
    protected boolean ensureRemoteReady() {
        // When the remote is not ready, this starts the user-facing path to readiness. With no
        // current remote the user picks one first, and then the find-and-connect flow opens. It
        // returns false in both cases, which tells the caller the action cannot go ahead yet.
        if (!isRemoteReady()) {
            DebugLog.debugPrint(logTag, "checkiCLICKRemoteHasReady");
            if (currentRemote == null) {
                // The callback can receive null when the chooser is dismissed;
                // showFindAndConnectDialog only logs and returns for null.
                showRemoteListDialog(null, new DeviceCallback() {
                    @Override
                    public void onDeviceSelected(DeviceControllerObject device) {
                        showFindAndConnectDialog(device);
                    }
                });
            } else {
                showFindAndConnectDialog(currentRemote);
            }
            return false;
        }
        return true;
    }

    protected void clearCurrentCommand() {
        currentCommand = null;
    }

    protected void onDeviceReset() {

    }

    /**
     * 关闭当前连接的蓝牙设备
     */
    protected void closeConnectedDevice(boolean reconnect) {
        // Called for its side effect of filling connectedDevice from currentRemote when the cache
        // is empty. A disconnect happens only when reconnect is true.
        getConnectedDevice();
        if (reconnect && connectedDevice != null) {
            DebugLog.debugPrint(logTag, "closeCurrentConnectedLeDevice address "
                    + connectedDevice.getAddress());
            disconnectDevice(connectedDevice);
        }
    }

    /**
     * 退出时关闭当前连接的蓝牙设备
     */
    protected void closeConnectedDeviceForExit() {
        getConnectedDevice();
        if (connectedDevice != null) {
            // exiting is set before the close so that the disconnect event that follows is ignored
            // by onBluetoothDeviceGattEvent.
            exiting = true;
            DebugLog.debugPrint(logTag, "closeCurrentConnectedLeDevice address "
                    + connectedDevice.getAddress());
            disconnectDevice(connectedDevice);
        }
    }

    /**
     * Closes the device's GATT directly through bleService when the service is bound; a null
     * device is ignored.
     */
    protected void disconnectDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            if (bleService != null) {
                bleService.closeGatt(bluetoothDevice.getAddress());
            } else {
                //bleService不存在时，通过事件关闭蓝牙连接
                DeviceHolder deviceHolder = new DeviceHolder();
                deviceHolder.device = bluetoothDevice;
                EventBus.getDefault().post(deviceHolder);
            }
        }
    }

    /**
     * Connects m_Device after closing a different device that is still connected. When no earlier
     * device is passed, the helper's previousRemote is used as the earlier device. If m_Device is
     * already connected with a cached GATT, this either completes readiness at once or starts
     * service discovery. Only otherwise does it show the connecting dialog and open a new
     * connection. With no bleService it only logs.
     */
    protected void connectLeDevice(BluetoothDevice m_Device, BluetoothDevice lastConnectedBleDevice) {
        if (bleService != null) {
            if (lastConnectedBleDevice == null && ICLickRemoteHelper.previousRemote != null) {
                //没有指定上一次连接的蓝牙设备时，使用上一台iCLICK的蓝牙设备
                String lastMac = BleManager.formatMacAddress(ICLickRemoteHelper.previousRemote.mac);
                lastConnectedBleDevice = BleManager.getInstance().getRemoteDevice(lastMac);
                DebugLog.debugPrint(logTag, "connectLeDevice lastConnectedBluetoothDevice use lastInUseiCLICKRemote device_mac="
                        + lastConnectedBleDevice.getAddress());
            }
            if (lastConnectedBleDevice != null) {
                //关闭上一次的蓝牙连接
                if (!BleManager.addressEquals(lastConnectedBleDevice.getAddress(), m_Device.getAddress())
                        && BleManager.getInstance().isConnected2(lastConnectedBleDevice)) {
                    DebugLog.debugPrint(logTag, "connectLeDevice closeBluetoothGatt last connected lastConnectedBluetoothDevice, mac="
                            + lastConnectedBleDevice.getAddress());
                    bleService.closeGatt(lastConnectedBleDevice.getAddress());
                }
            }
            if (BleManager.getInstance().isConnected2(m_Device)) {
                // Reported before the service check so that deviceConnected is set even when
                // discovery still has to run.
                onDeviceConnectionChanged(true);
                BluetoothGatt bluetoothGatt = bleService.getBluetoothGatt(m_Device.getAddress());
                if (bluetoothGatt != null) {
                    List<BluetoothGattService> services = bluetoothGatt.getServices();
                    if (services != null) {
                        for (BluetoothGattService bluetoothGattService : services) {
                            if (ClickGattUuids.SERVICE_UUID.equalsIgnoreCase(bluetoothGattService.getUuid().toString())) {
                                //已找到服务，直接更新远程控制状态
                                onServiceFound();
                                setRemoteReady(true);
                                DebugLog.debugPrint(logTag, "connectLeDevice Service_uuid find " + m_Device.getAddress());
                                return;
                            }
                        }
                        //沒有找到，需要讀取service
                    }
                    DebugLog.logError(logTag, "connectLeDevice Service_uuid not find, try discoverServices() " + m_Device.getAddress());
                    // Results arrive as a type 3 GattEvent. In this class remoteReady is then set
                    // by the type 9 descriptor event, not by discovery itself.
                    bluetoothGatt.discoverServices();
                    return;
                }
            }
            //未连接或没有GATT缓存，重新连接
            showConnectingDialog(true);
            bleService.connectDevice(m_Device.getAddress(), false);
        } else {
            DebugLog.logError(logTag, "connectLeDevice error, mBluetoothLeService == null");
        }
    }

    /**
     * Sends one command and records it as pending. It returns false for a null command, while
     * another command is pending, when not ready, or when the cipher has no address, which also
     * shows a toast. Otherwise the command's fields are copied onto its cipher object, the
     * BleDeviceInfo handed to the service, and the send result is returned.
     */
    public synchronized boolean sendCommand(CommandList.Command command) {
        if (command == null) {
            DebugLog.logError(logTag, "send command == null");
            return false;
        }
        if (!checkNoPendingCommand(false)) {
            return false;
        }
        if (!isRemoteReady()) {
            return false;
        }

        if (TextUtils.isEmpty(command.cipher.getAddress())) {
            SmartLinkApplication.current().showToast(R.string.iclick_remote_find_and_connect_status_0812);
            return false;
        }
        /**
         * 如果没有发送数据回调，则命令一直残留
         */
        if (remoteReady && bleService != null) {
            // Every copied value overwrites the cipher's field, connected is forced to true, and
            // retryCount takes the value returned by ICLickRemoteHelper.clearAckFlag.
            command.cipher.timeoutMillis = command.expiryOffset;
            command.cipher.rssiValue = command.commandId;
            command.cipher.bondState = command.iconResId;
            command.cipher.firstSeenTime = command.sid;
            command.cipher.connected = true;
            command.cipher.txPower = command.resultCode;
            command.cipher.deviceAlias = command.subDevice;
            command.cipher.autoConnect = command.isBroadcast;
            command.cipher.retryCount = ICLickRemoteHelper.clearAckFlag(command);
            command.cipher.maxRetries = command.sendState;
            boolean send = sendSequenceData(command.cipher);
            if (send) {
                // The command is recorded only when the service accepted the data, so a rejected
                // send does not block later calls.
                currentCommand = command;
            }
            return send;
        } else {
            return false;
        }
    }

    /**
     * PelriRo remotes are refused here. Other remotes need both remoteReady and a bound service,
     * and then the service's sendDataObject result is returned.
     */
    public synchronized boolean sendSequenceData(BleDeviceInfo btSequenceDataObject) {
        if (PelriRoHelper.isPelriRo(currentRemote)) {
            DebugLog.logError(logTag, "sendBTSequenceData fail #inUseiCLICKRemote is PelriRo");
            return false;
        }

        if (remoteReady && bleService != null) {
            return bleService.sendDataObject(btSequenceDataObject);
        }
        DebugLog.logError(logTag, "sendBTSequenceData fail");
        return false;
    }

    protected boolean isRemoteReady() {
        return remoteReady;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the room-select button is handled; a subclass that overrides onClick can call super
        // to keep it.
        if (id == R.id.button_select_room) {
            showDeviceChooser();
        }
    }

    protected void onDeviceConnectionChanged(boolean isConnected) {
        DebugLog.debugPrint(logTag, "onBluetoothDeviceConnected " + isConnected);
        deviceConnected = isConnected;
        // Losing the connection clears readiness, but regaining it does not set readiness; only
        // setRemoteReady(true) does that.
        if (!isConnected) {
            remoteReady = false;
        }
    }

    /**
     * iCLICK的通知特征码的 服务发现完毕
     */
    protected void onConnectionEstablished() {

    }

    /**
     * 当GATT服务发现完毕调用的方法
     */
    protected void onServiceFound() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = getClass().getSimpleName() + ":" + logTag;
        // Paired with unregister in onDestroy; GATT events are delivered only between the two
        // calls.
        EventBus.getDefault().register(this);
        appConfig = AccountManager.getInstance().getAccount();
        fragmentArgs = FragmentArguments.getArgs(this);
        isInlineFragment = fragmentArgs.getBoolean("extra_is_inline_fragment", false);
        // A type of 1 makes remoteParams a BrandRecord shared with inUseParams. Any other value,
        // including the default 0, gives a plain DeviceControllerObject.
        int addRemoteType = fragmentArgs.getInt("extra_AddSmartDeviceControllerObject_type", 0);
        if (addRemoteType == 1) {
            remoteParams = inUseParams = new BrandRecord();
        } else {
            remoteParams = new DeviceControllerObject();
        }
        if (remoteParams != null) {
            remoteParams.loadFromJson(fragmentArgs.getString("Intents:extra_json_query"));
        }
        // An empty or absent EXTRA_iCLICK_JSON leaves currentRemote null, so the remote is
        // resolved later through showRemoteListDialog.
        String uiRemote = fragmentArgs.getString("EXTRA_iCLICK_JSON", "");
        if (!TextUtils.isEmpty(uiRemote)) {
            currentRemote = new DeviceControllerObject();
            currentRemote.loadFromJson(uiRemote);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so that any GATT event still queued is dropped. Then scanning stops and every
        // dialog this class may have opened is closed.
        exiting = true;
        EventBus.getDefault().unregister(this);
        // 停止扫描
        scanCallback.stopScan();
        if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
            connectProgressDialog.dismiss();
        }
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        if (findRemoteDialog != null && findRemoteDialog.isAdded()) {
            // dismissAllowingStateLoss does not throw if the activity has already saved its state.
            findRemoteDialog.dismissAllowingStateLoss();
        }
        dismissProgressDialog();
    }

    /**
     * connectedDevice is cleared on every call so that the next getConnectedDevice looks it up
     * again. On true, the device is looked up again, currentRemote is stored as the default, and
     * onConnectionEstablished runs.
     */
    protected void setRemoteReady(boolean ready) {
        DebugLog.debugPrint(logTag, "setiCLICKRemoteHasReady " + ready);
        remoteReady = ready;
        connectedDevice = null;
        if (ready) {
            getConnectedDevice();
            saveDefaultRemote(currentRemote);
            onConnectionEstablished();
        }
    }

    /**
     * The device is looked up from currentRemote once and then reused until setRemoteReady or a
     * disconnect event clears the cache. It returns null when there is no current remote.
     */
    public BluetoothDevice getConnectedDevice() {
        if (currentRemote != null) {
            if (connectedDevice == null) {
                connectedDevice = ICLickRemoteHelper.findBluetoothDevice(currentRemote);
            }
            return connectedDevice;
        }
        return null;
    }

    /**
     * Created once and reused. Because the user cannot cancel it, it stays up until
     * showConnectingDialog(false), a connect or disconnect event, or onDestroy.
     */
    protected void showConnectingDialog(boolean show) {
        if (connectProgressDialog == null) {
            connectProgressDialog = new ProgressDialog(getContext());
            connectProgressDialog.setCancelable(false);
            connectProgressDialog.setIndeterminate(true);
            connectProgressDialog.setMessage(getString(R.string.iclick_remote_find_status_0587));
        }
        if (show && !connectProgressDialog.isShowing()) {
            connectProgressDialog.show();
        } else if (!show && connectProgressDialog.isShowing()) {
            connectProgressDialog.dismiss();
        }
    }

    protected void showNoDeviceTip() {
        DialogHelper.showMessage(getContext(), getString(R.string.yzk_yzk_room_device_category_manage_toast_05b3));
    }

    /**
     * A null or empty message falls back to a generic text; onDataTimeout relies on this by
     * passing null.
     */
    protected void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.iclick_base_text_0823);
        }
        DialogHelper.showMessage(getContext(), msg);
    }

    /**
     * Created once and reused. It is shared by the scan progress helpers and onScanFailed, and the
     * user cannot cancel it.
     */
    protected void showLoadingDialog(boolean loading) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage(getString(R.string.iclick_remote_find_status_05cb));
        }
        if (loading && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else if (!loading && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void onScanFailed(String reason) {
        showLoadingDialog(false);
        // The reason comes from scanCallback.stopScanWithReason, for example the permission-denied
        // text set in showBlePermissionsDenied.
        SmartLinkApplication.current().showMessage(reason);
    }

    protected void showScanProgress() {
        showLoadingDialog(true);
    }

    protected void hideScanProgress() {
        showLoadingDialog(false);
    }

    /**
     * 蓝牙服务的连接回调
     */
    protected final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a BleService.LocalBinder whose service is an
            // iCLICKBluetoothLeService, or the casts throw.
            bleService = (iCLICKBluetoothLeService) ((BleService.LocalBinder) service).getService();
            DebugLog.debugPrint(logTag, "onServiceConnected mBluetoothLeService = " + bleService);
            onBleServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // serviceBound stays true after this, so bindBleService will not bind again until
            // unbindBleService has run.
            bleService = null;
            DebugLog.logMessage(logTag, "onServiceDisconnected mBluetoothLeService = null");
            onBleServiceDisconnected();
        }
    };

    /**
     * Hook for subclasses, called once bleService is set. From this point on, connectLeDevice and
     * the send methods can reach the service.
     */
    protected void onBleServiceConnected() {
        DebugLog.debugPrint(logTag, "onServiceConnected()");

    }

    protected void onBleServiceDisconnected() {
        DebugLog.debugPrint(logTag, "onServiceDisconnected()");
    }

    protected void onDataTimeout(BridgeMessage btSequenceDataObject) {
        // Passing null makes showToast fall back to its generic text.
        String timeout = null;
        showToast(timeout);
    }

    /**
     * Logs the localName when it is present, otherwise serviceData decoded as GB18030 text. If
     * decoding fails, only the stack trace is printed and an empty string is logged.
     */
    protected void logWrittenData(BridgeMessage iCLICKBTSequenceDataObject) {
        StringBuilder dataWrite = new StringBuilder();
        if (!TextUtils.isEmpty(iCLICKBTSequenceDataObject.localName)) {
            dataWrite.append(iCLICKBTSequenceDataObject.localName);
        } else {
            try {

                dataWrite.append(new String(iCLICKBTSequenceDataObject.serviceData, "GB18030"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        DebugLog.debugPrint(logTag, "onWrite 写出数据 " + dataWrite.toString());
    }

    /**
     * Uses the same choice of text as logWrittenData, applied to incoming notification data.
     */
    protected void logReceivedData(BridgeMessage iCLICKBTSequenceDataObject) {
        StringBuilder dataRead = new StringBuilder();
        if (!TextUtils.isEmpty(iCLICKBTSequenceDataObject.localName)) {
            dataRead.append(iCLICKBTSequenceDataObject.localName);
        } else {
            try {
                dataRead.append(new String(iCLICKBTSequenceDataObject.serviceData, "GB18030"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        DebugLog.debugPrint(logTag, "onReceive " + dataRead.toString());
    }

    /**
     * isRemoteConnected checks currentRemote, not the remote argument. When ensureRemoteReady
     * calls this, both are the same object, because showRemoteListDialog sets currentRemote before
     * it calls back. If connected, connection, service and readiness are reported at once;
     * otherwise any earlier find dialog is closed, readiness is cleared and a new find dialog
     * opens.
     */
    protected void showFindAndConnectDialog(DeviceControllerObject remote) {
        if (remote == null) {
            DebugLog.logMessage(logTag, "showiCLICKRemoteFindAndConnectDialog _iCLICLRemote=null");
            return;
        }
        if (isRemoteConnected()) {
            //如果连接过蓝牙设备，则执行正常的初始化工作
            onDeviceConnectionChanged(true);
            onServiceFound();
            setRemoteReady(true);
        } else {
            if (findRemoteDialog != null) {
                findRemoteDialog.dismiss();
            }
            remoteReady = false;
            //如果没有连接过蓝牙设备，则执行查看设备的工作，完毕后执行正常的初始化工作
            Bundle args = new Bundle();
            // The dialog fragment receives the remote as JSON plus a dialog theme, and it is
            // tagged with logTag.
            args.putString("EXTRA_iCLICK_JSON", remote.json);
            args.putInt("Intents:extra_dialog_theme", R.style.AppKitTheme_Base_AlertDialog);
            findRemoteDialog = QADKDialogFragment.newInstance2(getFragmentManager(), logTag,
                    iCLICKRemoteFindAndConnectFragment.class, args, false);
        }
    }

    /**
     * Types 5 (failed write result) and 10 (send failure) both show the communication error, and
     * only type 10 also logs the payload. Other types do nothing.
     */
    protected void handleWriteFailure(GattEvent e) {
        int type = e.type;
        if (type == 5) {
            DialogHelper.showMessage(getContext(), getString(R.string.msg_ble_comminication_exception));
        } else if (type == 10) {
            DialogHelper.showMessage(getContext(), getString(R.string.msg_ble_comminication_exception));
            try {
                DebugLog.logError(logTag, "onWriteFailed " + new String(e.deviceInfo.serviceData, "GB18030"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Resolves which remote to use and hands it to the callback. An existing currentRemote wins
     * and is saved as the helper's default when its MAC differs. With none set, the helper's
     * current remote is reused unless remoteSwitched is set. Failing both, a list is built: one
     * entry is picked without asking, several are offered in a dialog the user cannot cancel, and
     * none shows the no-device tip.
     */
    protected void showRemoteListDialog(String prefixDeviceOrHomeId, final DeviceCallback callback) {
        if (currentRemote == null) {
            if (!ICLickRemoteHelper.remoteSwitched) {
                //上次iCLICK设备没有切换,则使用上次的iCLICK设备
                currentRemote = ICLickRemoteHelper.currentRemote;
            }
        } else {
            // inUseiCLICKRemote 已经设置则执行反向设置,
            // 以设置默认iCLICK为准, 避免inUseiCLICKRemote切换代替默认iCLICK
            if (ICLickRemoteHelper.currentRemote != null &&
                    !currentRemote.mac.equals(ICLickRemoteHelper.currentRemote.mac)) {
                DebugLog.debugPrint(logTag, "showiCLICKRemotesList iCLICKHelper.prepareInUseiCLICKRemote not match inUseiCLICKRemote, setDefaultiCLICK with inUseiCLICKRemote");
                saveDefaultRemote(currentRemote);
            }
        }
        // Either branch above may have set currentRemote, and in that case no list is shown.
        if (currentRemote != null) {
            callback.onDeviceSelected(currentRemote);
            return;
        }

        // Loaded once and kept. Later calls reuse it, including a hub list substituted below.
        if (remoteList == null) {
            remoteList = ICLickRemoteHelper.getHomeRemotesByType(prefixDeviceOrHomeId);
        }

        boolean showPelriRo = false;
        if (remoteList.isEmpty()) {
            //没有iCLICK，则列出中继器
            showPelriRo = true;
            remoteList = PelriRoHelper.listHubDevices();
        }
        // Labels follow the order of remoteList, so a dialog index maps straight back to
        // remoteList.
        String[] remoteNames = new String[remoteList.size()];

        int i = 0;
        for (DeviceControllerObject remote : remoteList) {
            if (PelriRoHelper.isPelriRo(remote)) {
                // A hub counts as offline when no local TCP server config exists for its MAC or
                // that config is marked offline. The label is the name, the state in parentheses,
                // then the MAC on a new line.
                LocalTcpServerConfig serverConfig = ControllerManager.getInstance().getLocalTcpServerConfig(remote.mac);
                remoteNames[i] = remote.getDisplayName() + " (" + (serverConfig == null || serverConfig.isOffline ? getString(R.string.iclick_base_text_0321) : getString(R.string.iclick_base_text_0322)) + ")" + "\n"
                        + "Mac: " + remote.mac;
            } else {
                // An iCLICK with stored device info is labelled name(model featureText); without
                // that info, the MAC goes on a second line.
                String jsonDevice = ICLickRemoteHelper.getDeviceInfo(remote);
                if (!TextUtils.isEmpty(jsonDevice)) {
                    DeviceInfo info = ICLickRemoteHelper.parseDeviceInfo(jsonDevice);
                    remoteNames[i] = remote.getAliasOrName() + "(" + info.model + " " + ICLickRemoteHelper.getFeatureText(info.feature) + ")";
                } else {
                    remoteNames[i] = remote.getAliasOrName() + "\n" + "Mac: " + remote.mac;
                }
            }
            i++;
        }

        if (remoteList.isEmpty()) {
            showNoDeviceTip();
        } else if (remoteList.size() == 1) {
            // A single candidate becomes the current remote and the default at once, with no
            // dialog.
            currentRemote = remoteList.get(0);
            saveDefaultRemote(currentRemote);
            if (callback != null) {
                callback.onDeviceSelected(currentRemote);
            }
        } else {
            new AlertDialogBuilder(getActivity())
                    .setTitle(showPelriRo ? R.string.title_super_repeater_choose_dialog : R.string.title_iclick_choose_dialog)
                    .setCancelable(false).setMessage(R.string.button_close).setDialogListener(new AlertDialogBuilder.DialogListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    super.onShow(dialog);

                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Reports null to the callback whenever the dialog closes;
                    // showFindAndConnectDialog ignores null.
                    super.onDismiss(dialog);
                    if (callback != null) {
                        callback.onDeviceSelected(null);
                    }
                }
            }).setItems(remoteNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final DeviceControllerObject m_Remote = remoteList.get(which);
                    currentRemote = m_Remote;
                    saveDefaultRemote(currentRemote);
                    if (callback != null) {
                        // The choice is delivered 100 ms later through the application's
                        // postDelayed, after this click handler has returned.
                        SmartLinkApplication.current().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                callback.onDeviceSelected(m_Remote);
                            }
                        }, 100L);
                    }
                }
            }).show();
        }
    }

    /**
     * iRemote must not be null. If its MAC differs from the helper's current remote, that old
     * remote's device is disconnected before iRemote becomes current. If there is no current
     * remote, or remoteSwitched is set, iRemote is simply stored. A call with the same MAC while
     * remoteSwitched is false changes nothing.
     */
    protected void saveDefaultRemote(DeviceControllerObject iRemote) {
        if (ICLickRemoteHelper.currentRemote != null && !iRemote.mac.equals(
                ICLickRemoteHelper.currentRemote.mac)) {
            //切换设备，那么保存当前的选择到默认

            /**
             * 先处理上一次的断开连接
             */
            DebugLog.debugPrint(logTag, "setDefaultiCLICK firstly find prev prepareInUseiCLICKRemote " + ICLickRemoteHelper.currentRemote.getDisplayName());
            BluetoothDevice lastConnectedBLeDevice = ICLickRemoteHelper.findBluetoothDevice(ICLickRemoteHelper.currentRemote);
            if (lastConnectedBLeDevice != null) {
                DebugLog.debugPrint(logTag, "setDefaultiCLICK then closeLeDevice prev BluetoothDevice " + lastConnectedBLeDevice.getName());
                disconnectDevice(lastConnectedBLeDevice);
            }
            DebugLog.debugPrint(logTag, "setDefaultiCLICK finally setDefaultRemote " + iRemote.getDisplayName());
            ICLickRemoteHelper.setCurrentRemote(iRemote);
        } else if (ICLickRemoteHelper.currentRemote == null || ICLickRemoteHelper.remoteSwitched) {
            DebugLog.debugPrint(logTag, "setDefaultiCLICK setDefaultRemote " + iRemote.getDisplayName());
            ICLickRemoteHelper.setCurrentRemote(iRemote);
        }
    }

    /**
     * The find-and-connect dialog last opened by showFindAndConnectDialog. It is dismissed when a
     * new one opens and in onDestroy.
     */
    protected QADKDialogFragment findRemoteDialog;

    /**
     * Handles global GATT events on the main thread, but only for the current remote's address.
     * The types used here are 1 connected, 2 disconnected, 3 services discovered, 4 notification,
     * 5 write result, 7 and 8 timeouts, 9 descriptor write and 10 send failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothDeviceGattEvent(GattEvent e) {
        //因为自己可能退出，而GATT事件是全局的，所以避免处理这些事件, 或者其他地址的iCLICK
        if (exiting || currentRemote == null || !BleManager.addressEquals(e.getAddress(), currentRemote.mac)) {
            return;
        }
        int type = e.type;
        if (type == 1) {//蓝牙连接成功
            showConnectingDialog(false);
            onDeviceConnectionChanged(true);
        } else if (type == 2) {//蓝牙断开连接
            showConnectingDialog(false);
            onDeviceConnectionChanged(false);
            // The device cache and the pending UUIDs are cleared so that the next connection
            // starts from a fresh lookup.
            connectedDevice = null;
            synchronized (serviceLock) {
                pendingUuids = null;
            }
            setRemoteReady(false);
            DebugLog.debugPrint(logTag, "onBluetoothConnectionStateEvent ACTION_GATT_DISCONNECTED");
        } else if (type == 3) {//服务发现
            if (e.isSuccess()) {
                // The payload is cast to the discovered service list, and a failed or null result
                // is ignored. Finding the iCLICK service only calls onServiceFound; readiness
                // waits for type 9.
                List<BluetoothGattService> supportedGattServices = (List<BluetoothGattService>) e.payload;
                if (supportedGattServices != null) {
                    for (BluetoothGattService bluetoothGattService : supportedGattServices) {
                        if (ClickGattUuids.SERVICE_UUID.equalsIgnoreCase(bluetoothGattService.getUuid().toString())) {
                            DebugLog.debugPrint(logTag, "onBluetoothDeviceGattEvent Service_uuid find for device " + currentRemote.mac);
                            onServiceFound();
                            break;
                        }
                    }
                }
            }
        } else if (type == 4) {//收到通知数据
            // Handled only while the fragment is attached to its activity.
            if (isAdded()) {
                if (e.deviceInfo.deviceTag.equalsIgnoreCase(ClickGattUuids.NOTIFY_UUID)) {
                    // A notification on the notify characteristic counts as the reply to the
                    // outstanding command, so clearing currentCommand lets sendCommand
                    // accept the next one.
                    currentCommand = null;
                    if (e.deviceInfo instanceof BridgeMessage) {
                        logReceivedData((BridgeMessage) e.deviceInfo);
                    } else {
                        DebugLog.logError(logTag, "ACTION_onCharacteristicChanged btSequenceDataObject is not instanceof iCLICKBTSequenceDataObject");
                    }
                }
            }
        } else if (type == 5) {//写数据结果
            if (isAdded()) {
                // Only writes to the iCLICK write characteristic are handled. A success only logs,
                // while a failure frees currentCommand and shows the error.
                if (e.deviceInfo.deviceTag.equalsIgnoreCase(ClickGattUuids.WRITE_UUID)) {
                    if (e.isSuccess()) {
                        if (e.deviceInfo instanceof BridgeMessage) {
                            logWrittenData((BridgeMessage) e.deviceInfo);
                        } else {
                            DebugLog.logError(logTag, "ACTION_onCharacteristicChanged btSequenceDataObject is not instanceof iCLICKBTSequenceDataObject");
                        }
                        DebugLog.debugPrint(logTag, "发送成功");
                    } else {
                        DebugLog.debugPrint(logTag, "ACTION_onCharacteristicChanged 蓝牙数据写失败");
                        currentCommand = null;
                        handleWriteFailure(e);
                    }
                }
            }

        } else if (type == 7 || type == 8) {
            if (isAdded()) {
                //超时了！然后现在还没接收到数据
                try {
                    DebugLog.logError(logTag, "ACTION_onCharacteristicRead_OVERTIME  ACTION_onCharacteristicChanged_OVERTIME " + new String(e.deviceInfo.serviceData, "GB18030"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // A timeout also frees currentCommand. The cast that follows requires deviceInfo
                // to be a BridgeMessage, or it throws ClassCastException.
                currentCommand = null;
                onDataTimeout((BridgeMessage) e.deviceInfo);
            }
        } else if (type == 10) {//发送失败
            if (isAdded()) {
                DebugLog.logError(logTag, "ACTION_send_failed");
                currentCommand = null;
                handleWriteFailure(e);
            }
        } else if (type == 9) {//描述符写入结果
            DebugLog.logError(logTag, "ACTION_onDescriptorWrite isGATT_SUCCESS " + e.isSuccess());
            // A success here is the point where remoteReady becomes true and the default remote is
            // saved; a failure clears readiness.
            if (e.matchesAddress(ClickGattUuids.NOTIFY_UUID)) {
                if (e.isSuccess()) {
                    setRemoteReady(true);
                } else {
                    setRemoteReady(false);
                }
            }
        }
    }

    /**
     * Starting asks for BLE permissions with code 5001, and handlePermissionResult posts the scan
     * once they are granted. Stopping hides the loading dialog and stops the scan directly.
     */
    protected void toggleScan(final boolean started) {
        if (started) {
            requestBlePermissions(5001);
        } else {
            showLoadingDialog(false);
            scanCallback.stopScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 5002 is handled from the raw permission result. Any denied permission closes the host
        // dialog or activity, and if all are granted the scan request is posted with scanCallback.
        // This override does not call super.
        if (5002 == requestCode) {
            boolean aNeedshowBlePermissionsDialog = false;
            for (int p : grantResults) {
                if (p == PackageManager.PERMISSION_DENIED) {
                    aNeedshowBlePermissionsDialog = true;
                }
            }
            if (aNeedshowBlePermissionsDialog) {
                if (getParentFragment() instanceof DialogFragment) {
                    ((DialogFragment) getParentFragment()).dismissAllowingStateLoss();
                } else {
                    getActivity().finish();
                }
            } else {
                ScanListenerHolder msg = new ScanListenerHolder();
                msg.listener = scanCallback;
                ControlCommandSender.postScanRequestEvent(msg);
            }
        }
    }

    @Override
    protected void showBlePermissionsDenied(int requestCode, boolean shouldShowRequestPermissionRationale) {
        // For code 5001, both rationale cases stop the scan with the same reason text, which
        // reaches onScanFailed through scanCallback. The superclass is notified for every code.
        if (requestCode == 5001) {
            if (shouldShowRequestPermissionRationale) {
                if (scanCallback != null) {
                    scanCallback.stopScanWithReason(getString(R.string.iclick_remote_find_status_0813));
                }

            } else {
                if (scanCallback != null) {
                    scanCallback.stopScanWithReason(getString(R.string.iclick_remote_find_status_0813));
                }
            }

        }
        super.showBlePermissionsDenied(requestCode, shouldShowRequestPermissionRationale);
    }
}
