/*
 * Provisions a Wi-Fi device from the phone by sending the network's SSID and password through a
 * smart-link broadcaster, then either reports the result as a network-config-only event or
 * registers the device. The order of work is: onCreate picks the linker version and registers with
 * EventBus, onStart asks for location permission, updateNetworkState enables the Next button,
 * onClick starts linking, onLinked records the first device that answers with an IP, and
 * onCompleted passes it to handleSmartLinkResult. The updating flag, linkedInfo and the progress
 * dialog are shared by these callbacks. Dismissing the progress dialog always stops the linker.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.WifiHelper;
import app.util.SessionManager;

import event.WifiEvent;

import app.device.command.DeviceInfo2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.okpermission.PermissionRequest;

import java.util.List;

import app.command.ControllerManager;
import app.command.DeviceAddRouter;

import smartlink.SmartLinkCallback;
import smartlink.SmartLinker;
import smartlink.DeviceSelection;

import smartlinkv7.SmartLinkerV7;
import smartlinkv1.SmartLinkerV1;

import app.address.AddressInfo;

import app.permission.PermissionHelper;
import app.permission.GatewayRequestHelper;

import app.common.toast.SmartLinkApplication;

import dialog.DialogHelper;
import dialog.AlertDialogBuilder;

import event.DeviceNetworkConfigEvent;

import app.util.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHFWifiDeviceControllerFragment extends AbstractAddDeviceFragment implements SmartLinkCallback, View.OnClickListener {

    /**
     * Created and registered in onViewCreated and unregistered in onDestroyView, so it exists only
     * while the view does.
     */
    private BroadcastReceiver connectivityReceiver;
    protected EditText ssidEdit;
    protected EditText passwordEdit;
    protected Button nextButton;
    /**
     * Set in onCreate to either the V7 or the V1 implementation; every later call goes through
     * this shared interface.
     */
    protected SmartLinker smartLinker;

    /**
     * Created once, the first time a 5 GHz network is found unsupported, and then shown or
     * dismissed again instead of being rebuilt.
     */
    private AlertDialog networkDialog;
    /**
     * Holds the fragment arguments from onCreate; startApSmartLink copies it so the AP screen gets
     * the same extras.
     */
    protected Bundle arguments2;

    /**
     * The first device that reported an IP during the current run; it is cleared before each start
     * and is read by onCompleted and buildRequestJson.
     */
    protected DeviceSelection linkedInfo;

    /**
     * 尝试添加了多少次，控制ap配置的显示条件
     */
    protected int attemptCount = 0;

    /**
     * 设备是否允许通过AP方式配置智联
     */
    protected boolean allowApSwitch = true;

    /**
     * 是否支持跳过配网，改为通过有线网关添加设备
     */
    protected boolean supportOnlineDevice = false;

    /**
     * Stays false until the permission request succeeds; updateNetworkState does nothing while it
     * is false, so the Next button stays disabled.
     */
    private boolean locationPermissionGranted = false;
    /**
     * When true, the device only joins the network: handleSmartLinkResult posts an event instead
     * of registering, and the name and room checks are skipped.
     */
    protected boolean networkConfigOnly = false;

    /**
     * 方案是否支持 5 G 频段，能否进行5g频段设备配网，默认不支持
     */
    protected boolean supportWifi5g = false;

    /**
     * If location services are off, a settings dialog is shown and no permission request is made;
     * on a later onStart the check runs again.
     */
    private void requestLocationPermission() {
        if (!PermissionHelper.isLocationEnabled(getActivity())) {
            PermissionHelper.showPermissionDialogWithDetail(getActivity(),
                getString(R.string.av_location_permission_message),
                PermissionHelper.createLocationSettingsIntent(), true);
            return;
        }

        // Success goes to onPermissionGranted, which refreshes the network state; denial clears
        // the flag and explains why.
        new PermissionRequest().with(this)
            .onGranted(() -> onPermissionGranted())
            .onDenied(deniedPermissions -> onPermissionDenied(deniedPermissions))
            .request(
                PermissionHelper.wifiPermissions,
                new String[]{getString(R.string.av_location_permission_never_ask_rationale)},
                new String[]{getString(R.string.av_location_permission_settings_hint)});
    }

    private void onPermissionGranted() {
        locationPermissionGranted = true;
        updateNetworkState();
    }

    private void onPermissionDenied(List deniedPermissions) {
        locationPermissionGranted = false;
        PermissionHelper.showPermissionDialogWithDetail(getActivity(),
            getString(R.string.av_location_permission_denied), null, true);
    }

    /**
     * 切换配网模式
     */
    protected void startApSmartLink() {
        // Copies the original arguments so the AP fragment gets the same extras, plus the device's
        // scan code and SSID, the target class name and a title.
        Bundle bundle = new Bundle(arguments2);
        bundle.putString("extra_ap_scan_module_name", device.scanCode);
        bundle.putString("extra_ap_ssid", device.scanSsid);
        bundle.putString("", device.mac);
        bundle.putString("extra_className", AddAPHFWifiDeviceControllerFragment.class.getName());
        bundle.putString("Intents:extra_title", getString(R.string.nav_ap_smart_link));
        FragmentHostActivity.launch(getActivity(), bundle);
    }

    protected void openWireGatewayAdd(){
        // Finishing the activity first means Back from the wired-gateway screen does not return to
        // this one; the copied arguments still come from this fragment.
        getActivity().finish();
        Bundle bundle = new Bundle(getArguments());
        bundle.putString("Intents:extra_title", getString(R.string.nav_add_wire_gateway_ctrl));
        bundle.putString("extra_className", AddHFWireGatewayDeviceControllerFragment.class.getName());
        DeviceAddRouter.launchHostActivity(getContext(), device, bundle);
    }

    /**
     * 接收到配网结果
     */
    protected void handleSmartLinkResult(DeviceSelection selection){
        // Strips dashes and colons and lowercases the MAC, so "AC:CF:23:12:34:56" becomes
        // "accf23123456" before it is stored on the device and the TCP config.
        final String mac = selection.getMac().replaceAll("[-:]","").toLowerCase();
        device.mac = mac;
        // The config is marked as reachable on the LAN with the IP the device reported during
        // linking.
        tcpConfig.localIp = selection.getIp();
        tcpConfig.deviceMac = device.mac;
        tcpConfig.isInLan = true;
        tcpConfig.isOffline = false;
        if (networkConfigOnly) {
            DebugLog.logMessage("AddHFWifiDeviceControllerFragment", "onSmartLinkCompleted EVENT_NETWORK_CONFIG_ONLY");
            // The config is saved both under the device MAC and as the current local config before
            // the user sees the result.
            ControllerManager.getInstance().setLocalTcpServerConfigByMac(device.mac, tcpConfig);
            // Dismissing here also fires the progress dialog's listener, which stops the linker
            // and clears updating.
            progressDialog.dismiss();
            ControllerManager.getInstance().setLocalTcpServerConfig(tcpConfig);
            new AlertDialogBuilder(getContext())
                    .setDialogListener(new AlertDialogBuilder.DialogListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The event is posted and the activity finished only when the dialog
                            // closes, so the user sees the confirmation first.
                            super.onDismiss(dialog);
                            DebugLog.logMessage("AddHFWifiDeviceControllerFragment", "onSmartLinkCompleted post DeviceNetworkConfigEvent device_mac=" + mac);
                            DeviceNetworkConfigEvent.post("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY", tcpConfig, device);
                            getActivity().finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.btn_ok), null)
                    .show();
        } else {
            // In the normal flow, registration is handed to the inherited updateConfigAsync.
            updateConfigAsync();
        }
    }

    protected void updateNetworkState() {
        if (!locationPermissionGranted) return;

        // Only a connected network of Wi-Fi type counts. Mobile data or no network takes the else
        // branch, which disables Next.
        ConnectivityManager connMgr = (ConnectivityManager) SmartLinkApplication.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            ssidEdit.setText(WifiHelper.getInstance().getCurrentSsid());
            
            // 当前wifi不被支持时禁止配网，并提示切换wifi
            if (WifiHelper.getInstance().isConnectedTo5GHz() && !isWifi5gSupported()) {
                nextButton.setEnabled(false);
                if (networkDialog == null) {
                    networkDialog = DialogHelper.showConfirmDialog(getActivity(), getString(R.string.av_current_wifi_need_change), new DialogHelper.DialogCallback() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            super.onDismiss(dialog);
                            // The check is repeated when the dialog closes. If the user has not
                            // switched to a supported band by then, the screen is closed.
                            if (WifiHelper.getInstance().isConnectedTo5GHz() && !isWifi5gSupported()) {
                                getActivity().finish();
                            }
                        }});
                }else {
                    // 检查是否已经有对话框在显示
                    if (!networkDialog.isShowing()) {
                        networkDialog.show();
                    }
                }
            }else {
                // 如果存在对话框，先关闭它
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                
                // On a supported network, focus moves to the password, because the SSID has
                // already been filled in.
                passwordEdit.requestFocus();
                nextButton.setEnabled(true);
            }
        } else {
            ssidEdit.setText(getString(R.string.av_wifi_disconnect));
            nextButton.setEnabled(false);
            // Losing Wi-Fi during a run dismisses the progress dialog, and its listener stops the
            // linker.
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // 如果存在对话框，先关闭它
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
        }
    }

    /**
     * Returns the value read from the arguments in onCreate. Subclasses can override this to
     * decide 5 GHz support another way.
     */
    protected boolean isWifi5gSupported() {
        return  supportWifi5g;
    }

    /**
     * Used in network-config-only mode to hide the name, room and skip-config views. Each lookup
     * is null-checked, so layouts without these views still work.
     */
    protected void hideExtraViews(View root) {
        View view = root.findViewById(R.id.room_view);
        if (view != null) view.setVisibility(View.GONE);
        view = root.findViewById(R.id.skip_network_config_divider);
        if (view != null) view.setVisibility(View.GONE);
        view = root.findViewById(R.id.name_view);
        if (view != null) view.setVisibility(View.GONE);
        view = root.findViewById(R.id.skip_network_config);
        if (view != null) view.setVisibility(View.GONE);
        // This local variable hides the field of the same name; it only relabels the button to OK.
        Button nextButton = (Button) root.findViewById(R.id.btn_next);
        if (nextButton != null) nextButton.setText(android.R.string.ok);
    }

    @Override
    public void onTimeOut() {
        DebugLog.debugPrint("AddHFWifiDeviceControllerFragment", "onTimeOut");
        // Clears updating before the message is shown, so Next can start a new attempt even if the
        // dialog is still open.
        updating = false;
        SmartLinkApplication.current().post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                // If AP mode can be used, the failure message suggests AP smart link; otherwise it
                // gives the message for this mode.
                final String text = allowApSwitch ? getString(R.string.msg_config_failure_retry_ap_smart_link): getString(R.string.msg_config_failure_retry_hf);
                DialogHelper.showMessage(getContext(), text);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // SSID and password are trimmed, so a value of only spaces counts as empty and
                // shows a toast.
                String ssid = ssidEdit.getText().toString().trim();
                if (TextUtils.isEmpty(ssid)) {
                    SmartLinkApplication.current().showToast(getString(R.string.msg_ssid_required));
                    return;
                }

                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    SmartLinkApplication.current().showToast(getString(R.string.msg_password_required));
                    return;
                }

                //验证name
                if (!validateName(getString(R.string.home_label_name_hint))) {
                    return;
                }
                //验证room
                if (!validateRoom(getString(R.string.home_label_room_hint))) {
                    return;
                }

                // The updating flag stops a second tap from starting a run while one is in
                // progress.
                if (!updating) {
                    linkedInfo = null;
                    try {
                        smartLinker.setCallback(this);
                        // Counting attempts and invalidating the menu lets onPrepareOptionsMenu
                        // show the AP option once the count reaches 3.
                        attemptCount ++;
                        getActivity().supportInvalidateOptionsMenu();
                        DebugLog.logMessage("AddHFWifiDeviceControllerFragment", "SnifferSmartLinker.start ssid=" + ssid);
                        smartLinker.start(getContext(), password, ssid);
                        // updating is set only after start returns. If start throws, the exception
                        // is printed, the flag stays false and no progress dialog is shown.
                        updating = true;
                        progressDialog.setMessage(getString(R.string.progress_message_smart_linking));
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.skip_network_config:
                openWireGatewayAdd();
                break;

            default:
                super.onClick(v);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices with protocol 64 cannot use AP mode and default to allowing a wired-gateway add.
        // The arguments below can still override supportOnlineDevice, but not allowApSwitch.
        if (device.protocol == 64) {
            allowApSwitch = false;
            supportOnlineDevice = true;
        }
        setHasOptionsMenu(true);
        arguments2 = getArguments();
        supportOnlineDevice = arguments2.getBoolean("EXTRA_support_online_device_add", supportOnlineDevice);
        supportWifi5g = arguments2.getBoolean("EXTRA_support_wifi_5g_config", supportWifi5g);
        // Defaults to version 7. Any other value, not just 1, selects the V1 linker.
        int smartlaunkerVersion = arguments2.getInt("EXTRA_SMARTLINK_VERSION", 7);
        if (smartlaunkerVersion == 7) {
            SmartLinkerV7 smartLinkerV7 = SmartLinkerV7.create();
            try {
                ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                // The mix version comes from the app manifest meta-data if the key is there,
                // otherwise 1. If the lookup throws, the exception is printed and no mix version
                // is set.
                if (ai.metaData.containsKey("com.hiflying.smartlink.v7.mix")) {
                    smartLinkerV7.setMixVersion(ai.metaData.getInt("com.hiflying.smartlink.v7.mix"));
                } else {
                    smartLinkerV7.setMixVersion(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            smartLinker = smartLinkerV7;
        }else {
            smartLinker = SmartLinkerV1.create();
        }
        // The values are in milliseconds: a run times out after 30000 ms, with a 5000 ms interval.
        smartLinker.setTimeout(30 * 1000);
        smartLinker.setInterval(5 * 1000);
        // Registered here and unregistered in onDestroy so that onWifiEvent is delivered.
        EventBus.getDefault().register(this);
        networkConfigOnly = getArguments().getBoolean("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (allowApSwitch) {
            // The string resource id is also used as the menu item id; onOptionsItemSelected and
            // onPrepareOptionsMenu match on it.
            MenuItem menuItemWifiConfig = menu.add(0, R.string.nav_ap_smart_link, 0, R.string.nav_ap_smart_link);
            MenuItemCompat.setShowAsAction(menuItemWifiConfig, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_hf_wifi_device_sta, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the callback stops late linker results from reaching a destroyed fragment.
        smartLinker.setCallback(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.nav_ap_smart_link) {
            // AP mode needs Wi-Fi turned on and a known current SSID. Otherwise only a prompt is
            // shown.
            if (!WifiHelper.getInstance().wifiManager.isWifiEnabled() || TextUtils.isEmpty(WifiHelper.getInstance().getCurrentSsid())) {
                DialogHelper.showMessage(getActivity(), getString(R.string.alert_message_no_wifi_prompt));
            } else {
                startApSmartLink();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (allowApSwitch) {
            //尝试配网3次以后，提供APSmartLink配网模式切换
            MenuItem menuItemWifiConfig = menu.findItem(R.string.nav_ap_smart_link);
            // The item is hidden by default and shown from the third attempt on. For example,
            // after the third tap of Next, attemptCount is 3 and the menu redraw shows it.
            menuItemWifiConfig.setVisible(false);
            if (attemptCount >= 3) {
                menuItemWifiConfig.setVisible(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so returning from settings checks location and
        // permission again.
        requestLocationPermission();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This listener runs however the dialog closes (completion, timeout, lost Wi-Fi), so that
        // every path stops the linker and clears updating.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updating = false;
                smartLinker.setCallback(null);
                smartLinker.stop();
            }
        });
        ssidEdit = (EditText) view.findViewById(R.id.connected_wifi_ssid);
        passwordEdit = (EditText) view.findViewById(R.id.wifi_password);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        ssidEdit.setText(WifiHelper.getInstance().getCurrentSsid());
        nextButton.setOnClickListener(this);
        // The skip link gets a click handler only when a wired-gateway add is allowed; otherwise
        // it is hidden.
        if (supportOnlineDevice) {
            view.findViewById(R.id.skip_network_config).setOnClickListener(this);
        }else {
            view.findViewById(R.id.skip_network_config).setVisibility(View.GONE);
        }
        // Next starts disabled; only updateNetworkState or onWifiEvent enables it.
        nextButton.setEnabled(false);

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkState();
            }
        };
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (networkConfigOnly) {
            hideExtraViews(view);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiEvent(WifiEvent event) {
        // This path enables Next from SessionManager's Wi-Fi state alone, without the permission
        // or band checks in updateNetworkState.
        if (event.action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            if (SessionManager.getInstance().isWifiConnected()) {
                ssidEdit.setText(WifiHelper.getInstance().getCurrentSsid());
                passwordEdit.requestFocus();
                nextButton.setEnabled(true);
            } else {
                ssidEdit.setText(getString(R.string.av_wifi_disconnect));
                // When Wi-Fi drops, focus goes back to the SSID field and any run in progress is
                // stopped by dismissing the progress dialog.
                ssidEdit.requestFocus();
                nextButton.setEnabled(false);
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onLinked(DeviceSelection mobileInfo) {
        DebugLog.logMessage("AddHFWifiDeviceControllerFragment", "onLinked " + mobileInfo);
        // Callbacks with an empty IP are ignored, so onCompleted only has a device once one has
        // reported its address.
        if (!TextUtils.isEmpty(mobileInfo.getIp())) {
            // 同一个ip的重复回调只处理第一次
            if (linkedInfo != null && linkedInfo.getIp().equals(mobileInfo.getIp())) {
                DebugLog.logMessage("AddHFWifiDeviceControllerFragment", "ip地址相同，我们忽略");
                return;
            }
            linkedInfo = mobileInfo;
            SmartLinkApplication.current().showLongToast(getString(R.string.msg_device_linked, mobileInfo.getMac(), mobileInfo.getIp()));
        }
    }

    @Override
    protected JSONObject buildRequestJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("device_mac", device.mac);
        jsonObject.put("device_name", device.deviceName);
        jsonObject.put("device_config_guild", device.configGuide);
        jsonObject.put("device_protocol", device.protocol);
        jsonObject.put("device_protocol_category", device.protocolCategory);
        jsonObject.put("device_scan_code", device.scanCode);
        jsonObject.put("device_scan_ssid", device.scanSsid);
        jsonObject.put("device_type", device.deviceType);
        jsonObject.put("icon", device.icon);
        jsonObject.put("uid", userInfo.uid);
        jsonObject.put("pwd", userInfo.pwd);
        jsonObject.put("record_id", device.recordId);
        jsonObject.put("localip", linkedInfo.getIp());
        jsonObject.put("ssid", ssidEdit.getText().toString().trim());
        jsonObject.put("home_id", AddressInfo.current.homeId);

        // The custom name is sent only when one was entered; the room label is always sent.
        String name = getNameInput();
        if (!TextUtils.isEmpty(name)) {
            jsonObject.put("device_setname", name);
        }
        jsonObject.put("bxk_label", getRoomInput());

        // Only a DeviceInfo2 device sends its record id here; any other type sends an empty
        // string.
        if (device instanceof DeviceInfo2) {
            jsonObject.put("AviableDeviceId", ((DeviceInfo2) device).recordId);
        }else {
            jsonObject.put("AviableDeviceId", "");
        }

        // Uses deviceIcon if it is set, otherwise falls back to the general icon.
        if (!TextUtils.isEmpty(device.deviceIcon)) {
            jsonObject.put("device_icon", device.deviceIcon);
        } else {
            jsonObject.put("device_icon", device.icon);
        }
        jsonObject.put("protocol_index", device.protocolIndex);

        // Wraps the payload in a gateway request for the named method; the false flag is passed
        // unchanged.
        return GatewayRequestHelper.buildRequestChecked("xygj.device.controller.addwifi", jsonObject, false);
    }

    @Override
    protected boolean validateRoom(String roomName) {
        // Name and room are hidden in network-config-only mode, so these checks always pass there.
        if (networkConfigOnly) {
            return true;
        }
        return super.validateRoom(roomName);
    }

    @Override
    protected boolean validateName(String deviceName) {
        if (networkConfigOnly) {
            return true;
        }
        return super.validateName(deviceName);
    }

    /**
     * 配网过程结束
     */
    @Override
    public void onCompleted() {
        DebugLog.logMessage("AddHFWifiDeviceControllerFragment", "onCompleted");
        // Clears updating before any result is handled, so failures inside handleSmartLinkResult
        // do not block another attempt.
        updating = false;
        if (linkedInfo != null) {
            try {
                // Exceptions from result handling are only printed. In that case the progress
                // dialog may stay open.
                handleSmartLinkResult(linkedInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // No device reported an IP during the run: the progress dialog is dismissed, which
            // stops the linker, and a generic failure message is shown.
            progressDialog.dismiss();
            DialogHelper.showMessage(getActivity(), "连接失败，未知错误，请尝试重新连接。");
        }
    }
}
