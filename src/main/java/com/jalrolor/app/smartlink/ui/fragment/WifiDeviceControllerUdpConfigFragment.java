/*
 * Broadcasts a Wi-Fi SSID and password as JSON over UDP to the account's controller devices and
 * gathers their acknowledgements. onCreate registers on EventBus and starts a UdpBroadcastScanner
 * listening on port 58899. onStart checks location and permissions before reading access points,
 * and onWifiEvent keeps the SSID list and send button in step with the Wi-Fi state. sendConfig
 * loads the devices on a worker thread, shows the waiting dialog, sends, and arms a 60-second
 * timeout. decodePacket records each acknowledging MAC, and showResultDialog reports every device.
 * deviceList, respondedAddresses and resultLog are shared by the worker thread, the receive
 * callbacks and the main thread.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.WifiHelper;
import app.util.DebugLog;

import event.WifiEvent;

import app.device.command.DeviceControllerObject;

import app.address.DeviceBase;

import transport.UdpBroadcastScanner;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.command.ModbusAddressParser;

import app.common.toast.AccessPoint;
import app.common.toast.SmartLinkApplication;
import app.common.toast.WifiScanHandler;

import dialog.DialogHelper;

import app.permission.PermissionHelper;

import widget.ProgressDialogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过UDP向设备发送WiFi配置
 */

public class WifiDeviceControllerUdpConfigFragment extends QADKFragment implements View.OnClickListener {
    protected WifiHelper wifiHelper;
    protected EditText passwordEdit;
    protected EditText ssidEdit;
    protected Button sendButton;
    protected ProgressDialog waitingDialog;
    /**
     * Set to true when the waiting dialog is shown and to false when it is cancelled.
     */
    private boolean waitingForResponse;
    private UdpBroadcastScanner deviceManager;
    private WifiScanHandler progressHelper;
    private String[] ssidList;
    /**
     * Null until the first send; it is then filled from the database and reused for every later
     * send.
     */
    private List<DeviceControllerObject> deviceList;
    /**
     * MACs that have already acknowledged; repeated replies from one device are ignored.
     */
    private HashSet<String> respondedAddresses = new HashSet<>();
    /**
     * Text shown live in the waiting dialog and again in the final dialog; it is cleared at the
     * start of each send.
     */
    private StringBuilder resultLog = new StringBuilder();
    private Account userConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        userConfig = AccountManager.getInstance().getAccount();
        wifiHelper = WifiHelper.getInstance();

        deviceManager = new UdpBroadcastScanner(SmartLinkApplication.current()){
            @Override
            public void onReceived(DatagramPacket packet) {
                super.onReceived(packet);
                // Skips decoding once the fragment is detached from its activity.
                if (getActivity() != null) {
                    decodePacket(packet);
                }
            }

            @Override
            public void onReceived(List<DatagramPacket> packets) {
                super.onReceived(packets);
                // Stopping the scanner and removing the timeout together keeps the timeout from
                // showing a second result dialog.
                deviceManager.stop();
                SmartLinkApplication.current().removeCallbacks(timeoutRunnable);
                if (waitingDialog.isShowing()) {
                    DebugLog.logError("WifiDeviceControllerUdpConfigFragment", "decodePacket: dismiss mWaitingDeviceDialog");
                    waitingDialog.cancel();
                }
                showResultDialog();
            }
        };
        // Listening starts at creation, before any send. onStop stops the scanner, and sendConfig
        // starts it again.
        deviceManager.listen(58899);
        progressHelper = new WifiScanHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wifi_device_controller_udp_config_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With location services off, only the settings dialog is shown. Otherwise the Wi-Fi
        // permissions are requested, and a grant leads to scanAfterPermission.
        if (!PermissionHelper.isLocationEnabled(getActivity())) {
            PermissionHelper.showPermissionDialogWithDetail(getActivity(), getString(R.string.need_enable_location_sources), PermissionHelper.createLocationSettingsIntent(), true);
        } else {
            new com.melritor.app.okpermission.PermissionRequest().with(WifiDeviceControllerUdpConfigFragment.this)
                    .onGranted(() -> scanAfterPermission())
                    .onDenied(list -> onPermissionDenied(list))
                    .request(PermissionHelper.wifiPermissions, new String[]{getString(R.string.okpermission_location)}, new String[]{getString(R.string.okpermission_location_rationale)});
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses scanning, stops the UDP scanner and drops a pending timeout so nothing fires
        // while the fragment is stopped.
        progressHelper.pause2();
        deviceManager.stop();
        SmartLinkApplication.current().removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        waitingDialog = ProgressDialogHelper.create(getActivity());
        waitingDialog.setTitle(R.string.title_tips);
        waitingDialog.setMessage(getString(R.string.udp_config_message_1));
        // Cancelling here triggers the cancel listener below.
        waitingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The timeout and decodePacket also call cancel(), so every way of closing the dialog
        // stops the scanner and removes the timeout.
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.debugPrint("WifiDeviceControllerUdpConfigFragment", " mWaitingDeviceDialog onCancel");
                deviceManager.stop();
                waitingForResponse = false;
                SmartLinkApplication.current().removeCallbacks(timeoutRunnable);
            }
        });

        passwordEdit = (EditText) view.findViewById(R.id.wifi_password);
        ssidEdit = (EditText)view.findViewById(R.id.ssid_input);
        view.findViewById(R.id.wifi_list).setOnClickListener(this);
        sendButton = (Button) view.findViewById(R.id.send_config);
        sendButton.setOnClickListener(this);
    }

    /**
     * Fills the picker from cached scan results first, then starts ongoing scanning.
     */
    private void scanAfterPermission() {
        updateAccessPoints();
        progressHelper.start2();
    }

    private void onPermissionDenied(List data) {
        PermissionHelper.showPermissionDialogWithDetail(getActivity(), getString(R.string.need_access_wifi_permission), null, true);
    }
    /**
     * Fires 60 seconds after a send unless completion, the list callback, the cancel listener or
     * onStop removes it first.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.logError("WifiDeviceControllerUdpConfigFragment", "configApTimeoutRun: run");
            if (waitingDialog.isShowing()) {
                DebugLog.logError("WifiDeviceControllerUdpConfigFragment", "configApTimeoutRun: dismiss mWaitingDeviceDialog");
                waitingDialog.cancel();
            }
            showResultDialog();
        }
    };


    /**
     * Can run off the main thread. It appends a "未响应" (no response) line for each device in
     * deviceList whose MAC was never recorded, then posts the dialog to the main thread. isAdded
     * stops the dialog from showing after the fragment is detached.
     */
    private void showResultDialog() {
        //过滤未响应的返回信息
        for(DeviceControllerObject device:deviceList) {
            if (!respondedAddresses.contains(device.mac)) {
                resultLog.append(device.getAliasOrName()).append("[").append(device.mac).append("]").append("---");
                resultLog.append("未响应");
                resultLog.append("\n");
            }

        }
        SmartLinkApplication.current().runOnMain(new Runnable(){

            @Override
            public void run() {
                if (isAdded()) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.title_tips), resultLog.toString());
                }
            }
        });
    }


    private void showSsidPicker() {
        // Does nothing when no scan has produced names yet.
        if (ssidList != null && ssidList.length != 0) {
            new AlertDialog.Builder(getActivity()).setItems(ssidList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ssidEdit.setText(ssidList[which]);
                }
            }).setPositiveButton(android.R.string.cancel, null).show();
        }
    }

    private void sendConfig(final String password) {
        // Resets the log and the response set so each send reports only its own replies.
        resultLog.setLength(0);
        respondedAddresses.clear();
        progressHelper.pause2();

        waitingDialog.setMessage(getString(R.string.udp_config_message_1));
        // The resolver is taken on the main thread because the worker thread does not touch the
        // activity.
        final ContentResolver contentResolver = getActivity().getContentResolver();
        new Thread(){
            @Override
            public void run() {
                respondedAddresses.clear();
                // The database is queried only once per fragment instance, and only devices with
                // protocolCategory 1 are kept.
                if (deviceList == null) {
                    Cursor cursor = DeviceControllerObject.queryByUid(contentResolver, userConfig.uid);
                    if (cursor != null) {
                        deviceList = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            DeviceControllerObject device = DeviceBase.fromCursor(cursor, DeviceControllerObject.class);
                            //只保留协议类别为1的设备
                            if (device.protocolCategory == 1) {
                                deviceList.add(device);
                            }
                        }
                        cursor.close();
                    } else {
                        deviceList = new ArrayList<>();
                    }
                }
                // With no matching devices, nothing is sent and neither the dialog nor the timeout
                // appears.
                if (deviceList.size() > 0) {
                    //确保显示等待框
                    SmartLinkApplication.current().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            waitingDialog.show();
                            waitingForResponse = true;
                        }
                    });
                    // The SSID is read here on the worker thread; the password was captured when
                    // the user confirmed.
                    String ssid = ssidEdit.getText().toString().trim();
                    //以json格式发送ssid和password
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ssid", ssid);
                        // The security value is the same fixed string whichever network is chosen.
                        jsonObject.put("key", "WPA2PSK,AES");
                        jsonObject.put("password", password);
                        DebugLog.debugPrint("WifiDeviceControllerUdpConfigFragment", "send udp ssid=" + ssid);
                        // The scanner is started before sending so replies that arrive quickly are
                        // not missed.
                        deviceManager.start();
                        deviceManager.send(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The timeout is armed after the send, at 60 × 1000 = 60000 ms.
                    SmartLinkApplication.current().postDelayed(timeoutRunnable, 60 * 1000);
                }
            }
        }.start();

    }

    /**
     * Synchronized because both the permission callback and the Wi-Fi events call it. Entries with
     * an empty SSID or the "[IBSS]" capability are skipped. ssidList keeps the same order as the
     * returned list.
     */
    private synchronized List<AccessPoint> updateAccessPoints() {
        DebugLog.debugPrint("WifiDeviceControllerUdpConfigFragment", "updateAccessPoints");
        final List<AccessPoint> accessPoints = new ArrayList<>();
        List<ScanResult> results = wifiHelper.wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID == null || result.SSID.length() == 0 ||
                        result.capabilities.contains("[IBSS]")) {
                    continue;
                }
                AccessPoint accessPoint = new AccessPoint(getActivity(), result);

                accessPoints.add(accessPoint);
            }
        }

        String[] ssids = new String[accessPoints.size()];
        int i = 0;
        for (AccessPoint ap : accessPoints) {
            String name = ap.getSsid();
            // Each name passes through ModbusAddressParser.stripQuotes before it is listed.
            name = ModbusAddressParser.stripQuotes(name);
            ssids[i++] = name;
        }
        ssidList = ssids;
        return accessPoints;
    }

    public void decodePacket(DatagramPacket packet) {
        // Uses only the received length of the buffer, decoded with the platform default charset.
        String text = new String(packet.getData(), 0, packet.getLength());
        DebugLog.debugPrint("WifiDeviceControllerUdpConfigFragment", "decodePacket "+text);
        //跳过不是约定的内容
        if (text.startsWith("{")) {
            DebugLog.debugPrint("WifiDeviceControllerUdpConfigFragment", "decodePacket 跳过非约定的内容"+text);
            return;
        }
        //设备消息开头为66ff00ff+mac地址
        if (text.startsWith("66ff00ff+")) {
            text = text.replace("66ff00ff+", "");
            DebugLog.logError("WifiDeviceControllerUdpConfigFragment", "decodePacket 去掉66ff00ff+头");
        }
        String[] temp = text.split(",");
        if (temp.length != 2) {
            DebugLog.debugPrint("WifiDeviceControllerUdpConfigFragment", "decodePacket 需要逗号分隔后长度为2，跳过非约定的内容"+text);
            return;
        }
        // MACs are compared case-insensitively. A duplicate acknowledgement returns early and
        // skips the completion check.
        for(DeviceControllerObject device:deviceList) {
            if (device.mac.equalsIgnoreCase(temp[0])) {
                if (!respondedAddresses.add(device.mac)) {
                    return;
                }

                resultLog.append(device.getAliasOrName()).append("[").append(device.mac).append("]").append("---");
                resultLog.append("已接收");
                resultLog.append("\n");
                resultLog.append("\n");
                // The waiting dialog shows the growing log as replies arrive.
                SmartLinkApplication.current().runOnMain(new Runnable(){

                    @Override
                    public void run() {
                        waitingDialog.setMessage(resultLog.toString());
                    }
                });
                break;
            }
        }
        // Completion comes when the distinct responders reach the device count; with 3 devices,
        // the third distinct acknowledgement ends the wait.
        if (deviceList.size() <= respondedAddresses.size()) {
            deviceManager.stop();
            SmartLinkApplication.current().removeCallbacks(timeoutRunnable);
            if (waitingDialog.isShowing()) {
                DebugLog.logError("WifiDeviceControllerUdpConfigFragment", "decodePacket: dismiss mWaitingDeviceDialog");
                waitingDialog.cancel();
            }
            showResultDialog();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_list:
                showSsidPicker();
                break;
            case R.id.send_config:
                // Both the SSID and the password must be non-empty. The confirm dialog shows the
                // password before anything is sent.
                if (TextUtils.isEmpty(ssidEdit.getText().toString().trim())) {
                    SmartLinkApplication.current().showShortToast(R.string.udp_config_toast_2);
                    return;
                }
                final String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    SmartLinkApplication.current().showLongToast(R.string.udp_config_toast_1);
                    return;
                }
                DialogHelper.showConfirm(getActivity(), getString(R.string.udp_config_text_1), password, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);

                        sendConfig(password);
                    }
                });
                break;

        }
    }

    /**
     * Runs on the main thread. Enabling Wi-Fi restarts scanning and the list; any other state
     * pauses scanning and disables sending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiEvent(WifiEvent event) {
        String action = event.action;
        DebugLog.debugPrint("WifiDeviceControllerUdpConfigFragment", "onWifiEvent "+action);
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            Intent intent = (Intent)event.intent;
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                progressHelper.start2();
                updateAccessPoints();
                sendButton.setEnabled(true);
            } else {
                progressHelper.pause2();
                sendButton.setEnabled(false);
            }

        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            updateAccessPoints();
        }
    }

}
