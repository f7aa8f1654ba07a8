/*
 * Sends Wi-Fi credentials to a Bluetooth-selected device through a SmartLinkController, then
 * either registers the device's local TCP config or goes on to add the device. onCreate builds and
 * initializes the controller and reads the network-config-only flag. onStart checks location and
 * permissions, then reads Wi-Fi state, which fills the SSID field and enables confirm only on a
 * Wi-Fi link that is not 5 GHz. The next button checks the inputs and moduleReady before starting
 * smart link. Listener callbacks end the flow: onModuleLinked with an IP leads to
 * onSmartLinkCompleted, and closing the progress dialog stops the controller.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.DebugLog;
import app.util.WifiHelper;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo2;

import app.transport.LocalTcpServerConfig;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.AddWiredPelriRoDeviceControllerFragment;
import com.melritor.app.okpermission.PermissionRequest;

import app.address.AddressInfo;

import app.permission.GatewayRequestHelper;
import app.permission.PermissionHelper;

import app.common.toast.SmartLinkApplication;

import app.command.ControllerManager;
import app.command.DeviceAddRouter;

import app.smartlink.SmartLinkError;
import app.smartlink.SmartLinkListener;
import app.smartlink.SmartLinkProgress;

import smartlink.DeviceSelection;

import app.smartlink.controller.SmartLinkController;

import event.DeviceNetworkConfigEvent;

import event.DeviceChangeEvent;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：通过蓝牙给设备配置 Wi-Fi 后添加设备<br>
 */
public class AddHFBleWifiDeviceControllerFragment extends AddBleDeviceControllerFragment implements SmartLinkListener{

    /**
     * Found in onViewCreated; onClick and buildRequestJson read both fields trimmed.
     */
    protected EditText ssidInput;
    protected EditText passwordInput;
    /**
     * The last module passed to onModuleLinked that carried a non-empty IP; buildRequestJson sends
     * its IP as localip.
     */
    protected DeviceSelection linkedModule;
    /**
     * Read from the arguments in onCreate. When true, name and room checks pass at once, extra
     * views are hidden, and a finished link only registers the TCP config instead of adding the
     * device.
     */
    protected boolean networkConfigOnly = false;
    /**
     * Created and initialized in onCreate and released in onDestroy; it is also stopped each time
     * the progress dialog is dismissed.
     */
    private SmartLinkController smartLinkController;
    private SharedPreferences sharedPreferences;
    /**
     * Set through the listener's setModuleReady; onClick will not start smart link until it is
     * true.
     */
    protected boolean moduleReady;
    /**
     * Built on the first 5 GHz detection and kept, so later connectivity changes reshow the same
     * dialog instead of stacking new ones.
     */
    private AlertDialog wifiDialog;

    /**
     * Location services must be on before the Wi-Fi permission request; if they are off, a dialog
     * linking to location settings is shown and the request is made on a later onStart.
     */
    private void requestPermissions() {
        if (!PermissionHelper.isLocationEnabled(getActivity())) {
            // 定位服务未开启，提示用户开启
            PermissionHelper.showPermissionDialogWithDetail(getActivity(), getString(R.string.base_no_location_service), PermissionHelper.createLocationSettingsIntent(), true);
            return;
        }
        // On grant, Wi-Fi state is read at once so the SSID field and confirm button match the
        // current connection.
        new PermissionRequest().with(this).onGranted(() -> {
            refreshWifiState();
        }).onDenied(permissions -> {
            onPermissionDenied(permissions);
        }).request(PermissionHelper.wifiPermissions, new String[]{getString(R.string.base_location_permission_title)}, new String[]{getString(R.string.base_location_permission_detail)});
    }

    /**
     * Passes the current state from WifiHelper to the same handler used for connectivity changes.
     */
    private void refreshWifiState() {
        onWifiConnectivityChanged(WifiHelper.getInstance().isWifiConnected(), WifiHelper.getInstance().getCurrentSsid(), WifiHelper.getInstance().getConnectionInfo());
    }

    /**
     * The denied list is not inspected; any denial shows the same settings message, with no intent
     * passed.
     */
    private void onPermissionDenied(List<String> permissions) {
        String message = getString(R.string.base_permmission_setting_rightnow_detail);
        PermissionHelper.showPermissionDialogWithDetail(getActivity(), message, null, true);
    }
    /**
     * Finishes this activity, then launches the host again with a copy of this fragment's
     * arguments whose extra_className names the wired fragment, so the same device continues on
     * that page.
     */
    protected void openWiredRepeaterPage() {
        getActivity().finish();
        Bundle config = new Bundle(getArguments());
        config.putString("extra_className", AddWiredPelriRoDeviceControllerFragment.class.getName());
        DeviceAddRouter.launchHostActivity(getContext(), device, config);
    }
    protected void onSmartLinkCompleted(final DeviceSelection module) {
        progressDialog.dismiss();

        // Separators are removed and letters lowercased, e.g. "AC:CF:23:0A:1B:2C" becomes
        // "accf230a1b2c"; device and tcpConfig hold the same value.
        final String mac = module.getMac().replaceAll("[-:]", "").toLowerCase();
        device.mac = mac;
        // The module answered with an IP, so the shared config is marked as on the LAN and online.
        tcpConfig.localIp = module.getIp();
        tcpConfig.deviceMac = mac;
        tcpConfig.isInLan = true;
        tcpConfig.isOffline = false;

        if (networkConfigOnly) {
            DebugLog.debugPrint("AddHFBleWifiDeviceControllerFragment", "onSmartLinkCompleted EVENT_NETWORK_CONFIG_ONLY");
            // The config is stored by MAC before the dialog shows; the event is posted and the
            // activity finished only once the user dismisses that dialog.
            ControllerManager.getInstance().setLocalTcpServerConfigByMac(device.mac, tcpConfig);
            new AlertDialogBuilder(getContext()).setOnDismissListener(new AlertDialogBuilder.DialogListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    super.onDismiss(dialog);
                    DebugLog.debugPrint("AddHFBleWifiDeviceControllerFragment", "onSmartLinkCompleted post DeviceNetworkConfigEvent device_mac=" + mac);
                    DeviceNetworkConfigEvent.post("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY", tcpConfig, device);
                    getActivity().finish();
                }
            }).show(getString(R.string.base_dialog_title), null);
        } else {
            // In normal mode the add request goes through the inherited updateConfigAsync.
            updateConfigAsync();
        }
    }
    protected void startSmartLink(final String ssid, String password){
        smartLinkController.setSsid(ssid);
        smartLinkController.setPassword(password);
        // The controller timeout is 2 * 60 * 1000 = 120000 ms, two minutes.
        smartLinkController.setTimeoutMs(2 * 60 * 1000);
        // The BLE address is the trimmed text of the address field.
        smartLinkController.setBleAddress(addressInput.getText().toString().trim());
        try {
            // The progress dialog opens only if start returns normally; if it throws, a toast is
            // shown and no dialog opens.
            smartLinkController.start();
            progressDialog.setMessage(getString(R.string.base_smartlink_processing));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            SmartLinkApplication.current().showToast(getActivity(), "Start Failed!");
        }
    }

    /**
     * Each lookup is null-checked because findViewById returns null when a view is absent from the
     * layout, so one method serves layouts with or without these views.
     */
    protected void hideExtraViews(View layout) {
        View pm25AlertContainer = layout.findViewById(R.id.alert_pm25_container);
        if (pm25AlertContainer != null) {
            pm25AlertContainer.setVisibility(View.GONE);
        }

        View pm25AlertInfoContainer = layout.findViewById(R.id.pm25_alertinfo_container);
        if (pm25AlertInfoContainer != null) {
            pm25AlertInfoContainer.setVisibility(View.GONE);
        }

        View toWiredButton = layout.findViewById(R.id.btn_to_wired);
        if (toWiredButton != null) {
            toWiredButton.setVisibility(View.GONE);
        }

        View smokeAlertInfoContainer = layout.findViewById(R.id.smoke_alertinfo_container);
        if (smokeAlertInfoContainer != null) {
            smokeAlertInfoContainer.setVisibility(View.GONE);
        }

        Button nextBtn = (Button) layout.findViewById(R.id.next_btn);
        if (nextBtn != null) {
            nextBtn.setText(android.R.string.ok);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_btn:
                // Cleared on each next press, before any check, so an IP from an earlier run is
                // not kept.
                tcpConfig.localIp = "";
                // Every failed check returns silently except the module-not-ready case, which
                // shows a toast.
                if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
                    return;
                }
                if (!validateName(getString(R.string.base_name_hint))) {
                    return;
                }
                if (!validateRoom(getString(R.string.base_room_hint))) {
                    return;
                }
                final String ssid = ssidInput.getText().toString().trim();
                if (WifiHelper.isUnknownSsid(ssid)) {
                    return;
                }
                final String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    return;
                }

                // Credentials are sent only after the controller has reported the module ready.
                if (!moduleReady) {
                    SmartLinkApplication.current().showToast(getActivity(), getString(R.string.base_device_remote_not_ready));
                    return;
                }
                startSmartLink(ssid, password);
                break;
            case R.id.btn_to_wired:
                openWiredRepeaterPage();
                break;
            default:
                // Any other view id is handled by the superclass.
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the flow runs, which can last up to the two-minute link
        // timeout.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        smartLinkController = SmartLinkController.create(getContext());
        // Opened in private mode under this fragment's own file name.
        sharedPreferences = getActivity().getSharedPreferences("AddHFBleWifiDeviceControllerFragment", Context.MODE_PRIVATE);
        smartLinkController.init();
        smartLinkController.setListener(this);
        // This argument key is the same string used to post the network-config-only event in
        // onSmartLinkCompleted.
        networkConfigOnly = getArguments().getBoolean("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY", false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hf_blewifi_add_device_h5_container, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        smartLinkController.release();
    }

    @Override
    public void onDeviceChanged(DeviceChangeEvent event) {
        // Only device-choice events carrying a BluetoothDevice are handled; any other event is
        // ignored.
        if(event.eventId == R.id.model_choose_device_controller){
            if(event.data instanceof BluetoothDevice){
                BluetoothDevice btDevice = (BluetoothDevice) event.data;
                device.deviceName = btDevice.getName();
                // Colons are removed and letters lowercased: "AA:BB:CC:DD:EE:FF" becomes
                // "aabbccddeeff".
                device.btMac = btDevice.getAddress().trim().replaceAll(":", "").toLowerCase();
                addressInput.setText(device.deviceName);
                // The name is filled only when the field is empty, so a name the user typed stays.
                if (nameEdit != null && nameEdit.getText().length() == 0) {
                    nameEdit.setText(device.deviceName);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the settings screens checks again and refreshes
        // the Wi-Fi state.
        requestPermissions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addressInput.setText("");
        ssidInput = (EditText) view.findViewById(R.id.fragment_add_device_hf_blewifi_ssid);
        passwordInput = (EditText) view.findViewById(R.id.fragment_add_device_hf_blewifi_password);

        View toWiredView = view.findViewById(R.id.btn_to_wired);
        if (toWiredView != null) {
            toWiredView.setOnClickListener(this);
        }
        view.findViewById(R.id.next_btn).setOnClickListener(this);

        // Every dismissal, including those in onSmartLinkCompleted, onError and
        // onModuleLinkTimeOut, clears updating and stops the controller, so smart link ends
        // whenever this dialog closes.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updating = false;
                smartLinkController.stop();
            }
        });

        // Views are hidden after the listeners are set, so the wired button is wired up but not
        // shown in this mode.
        if (networkConfigOnly) {
            hideExtraViews(view);
        }
    }
    @Override
    public void onProgress(SmartLinkProgress progress) {
        DebugLog.debugPrint("AddHFBleWifiDeviceControllerFragment", "onProgress: " + progress.name());
    }

    @Override
    public void setModuleReady(boolean moduleReady) {
        // Called through the listener interface; the value gates onClick.
        this.moduleReady = moduleReady;
    }


    @Override
    public void onModuleLinkTimeOut() {
        DebugLog.debugPrint("AddHFBleWifiDeviceControllerFragment", "onModuleLinkTimeOut");
        // The dialog is dismissed before the message, which also stops the controller through the
        // dismiss listener.
        progressDialog.dismiss();
        DialogHelper.showMessage(getContext(), getString(R.string.base_sendconfig_timeout));
    }

    @Override
    public void onFinished() {
        DebugLog.debugPrint("AddHFBleWifiDeviceControllerFragment", "onFinished");
    }

    @Override
    public void onError(SmartLinkError message) {
        DebugLog.debugPrint("AddHFBleWifiDeviceControllerFragment", "onError: " + message);
        // Dismissing stops the controller; the toast shows the error's enum constant name.
        progressDialog.dismiss();
        SmartLinkApplication.current().showToast(getActivity(), message.name());
    }

    /**
     * Only an active, connected Wi-Fi network counts, and the SSID shown is read again from
     * WifiHelper rather than taken from the parameter. On 5 GHz confirm is disabled and a dialog
     * warns; on another band the dialog closes and confirm is enabled; with no Wi-Fi the field
     * shows the unknown-SSID text and confirm is disabled.
     */
    public void onWifiConnectivityChanged(boolean connected, String ssid, WifiInfo wifiInfo) {
        DebugLog.debugPrint("AddHFBleWifiDeviceControllerFragment", "onWifiConnectivityChanged ssid="+ssid+",connected="+connected);
        ConnectivityManager connManager = (ConnectivityManager) SmartLinkApplication.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            ssidInput.setText(WifiHelper.getInstance().getCurrentSsid());
            // 判断路由器频率
            if (WifiHelper.getInstance().isConnectedTo5GHz()) {
                confirmButton.setEnabled(false);
                if (wifiDialog == null) {
                    wifiDialog = DialogHelper.showDialog(getActivity(), getString(R.string.wifi_is_5g), new DialogHelper.DialogCallback() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            super.onDismiss(dialog);
                            // The band is checked again on dismiss, so a user who has meanwhile
                            // switched off 5 GHz can stay; otherwise the activity closes.
                            if (WifiHelper.getInstance().isConnectedTo5GHz()) {
                                getActivity().finish();
                            }
                        }
                    });
                } else {
                    if (!wifiDialog.isShowing()) {
                        wifiDialog.show();
                    }
                }
            } else {
                if (wifiDialog != null && wifiDialog.isShowing()) {
                    wifiDialog.dismiss();
                }
                // Focus moves to the password, the one field left to fill once the SSID is set.
                passwordInput.requestFocus();
                confirmButton.setEnabled(true);
            }
        } else {
            ssidInput.setText(getString(R.string.base_unknown_ssid));
            confirmButton.setEnabled(false);
            if (wifiDialog != null && wifiDialog.isShowing()) {
                wifiDialog.dismiss();
            }
        }
    }

    @Override
    public void onModuleLinked(DeviceSelection module) {
        DebugLog.debugPrint("AddHFBleWifiDeviceControllerFragment", "onModuleLinked " + module);
        // A link report without an IP is ignored, so completion waits for a later callback that
        // carries one.
        if (!TextUtils.isEmpty(module.getIp())) {
            progressDialog.dismiss();
            // Stored before completion so buildRequestJson can read the module IP later.
            linkedModule = module;
            SmartLinkApplication.current().showToastText(getString(R.string.base_smartlink_module_linked, module.getMac(), module.getIp()));
            onSmartLinkCompleted(linkedModule);
        }
    }

    @Override
    protected boolean validateRoom(String caption) {
        // In network-config-only mode no device is added, so name and room are not required.
        if (networkConfigOnly) {
            return true;
        }
        return super.validateRoom(caption);
    }

    @Override
    protected boolean validateName(String caption) {
        if (networkConfigOnly) {
            return true;
        }
        return super.validateName(caption);
    }

    @Override
    protected JSONObject buildRequestJson() throws JSONException {
        // Most fields are copied straight from the device; user id and password come from userInfo
        // and home_id from the current address info.
        JSONObject json = new JSONObject();
        json.put("device_mac", device.mac);
        json.put("device_name", device.deviceName);
        json.put("device_config_guild", device.configGuide);
        json.put("device_protocol", device.protocol);
        json.put("device_protocol_category", device.protocolCategory);
        json.put("device_scan_code", device.scanCode);
        json.put("device_scan_ssid", device.scanSsid);
        json.put("device_type", device.deviceType);
        json.put("icon", device.icon);

        json.put("uid", userInfo.uid);
        json.put("pwd", userInfo.pwd);
        json.put("record_id", device.recordId);
        // linkedModule is set in onModuleLinked before the normal-mode path calls
        // updateConfigAsync, so it is not null here in that flow.
        json.put("localip", linkedModule.getIp());

        // The SSID is read from the field again, trimmed, matching what was sent to the module.
        json.put("ssid", ssidInput.getText().toString().trim());
        json.put("home_id", AddressInfo.current.homeId);

        String nameValue = getNameInput();
        // device_setname is added only when the user gave a name; the room label is always sent,
        // even if empty.
        if (!TextUtils.isEmpty(nameValue)) {
            json.put("device_setname", nameValue);
        }
        json.put("bxk_label", getRoomInput());
        DeviceControllerObject currentDevice = device;
        // Only DeviceInfo2 carries the record id sent as AviableDeviceId; other device types send an empty string.
        if (currentDevice instanceof DeviceInfo2) {
            json.put("AviableDeviceId", ((DeviceInfo2) currentDevice).recordId);
        } else {
            json.put("AviableDeviceId", "");
        }

        // device_icon prefers deviceIcon and falls back to icon, which is also sent on its own
        // under the icon key.
        if (!TextUtils.isEmpty(device.deviceIcon)) {
            json.put("device_icon", device.deviceIcon);
        } else {
            json.put("device_icon", device.icon);
        }
        json.put("protocol_index", device.protocolIndex);
        // The JSON is wrapped by GatewayRequestHelper under the addwifi method name, with false as
        // its last argument.
        return GatewayRequestHelper.buildRequestChecked("xygj.device.controller.addwifi", json, false);
    }
}
