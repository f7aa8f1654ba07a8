/*
 * Runs the BLE-plus-Wi-Fi add flow for this device on top of the HF BLE/Wi-Fi flow. The scan
 * button opens a BLE scan page, and a wired-repeater request reopens the host activity on the
 * wired fragment. When a smart link finishes, onSmartLinkCompleted normalises the MAC and stores
 * the LAN TCP config under it. It then either posts a network-config-only event, or shows a
 * reusable get-device-info dialog whose success fills protocolIndex and the icon before posting a
 * config-and-info event or saving the config. onDestroy detaches the dialog's callback.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.DebugLog;

import app.device.command2.StatusCommandBuilder;

import app.device.command.CommandList;

import app.command.ControllerManager;
import app.command.DeviceAddRouter;

import app.pelriro.PelriRoHelper;

import smartlink.DeviceSelection;

import callback.DeviceInfoCallback;

import event.DeviceNetworkConfigEvent;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.AddHFBleWifiDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.BleDeviceScanFragment;
import com.jalrolor.app.smartlink.ui.fragment.GetDeviceInfoDialogFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

public class AddWiFiBlePelriRoDeviceControllerFragment extends AddHFBleWifiDeviceControllerFragment {
    /**
     * Built on the first smart-link result and shown again on later ones; its callback is cleared
     * in onDestroy.
     */
    private GetDeviceInfoDialogFragment deviceInfoDialog;

    @Override
    protected void openWiredRepeaterPage() {
        // The current activity is finished before the host activity is relaunched. The copied
        // arguments carry over every key, and only the target class name is replaced.
        getActivity().finish();
        Bundle wiredPageArgs = new Bundle(getArguments());
        wiredPageArgs.putString("extra_className", AddWiredPelriRoDeviceControllerFragment.class.getName());
        DeviceAddRouter.launchHostActivity(getContext(), device, wiredPageArgs);
    }

    @Override
    protected void onSmartLinkCompleted(DeviceSelection deviceSelection) {
        // Separators are removed and the result is lowercased, so "AA-BB-CC-11-22-33" becomes
        // "aabbcc112233" before it is used as the tcpConfig key.
        this.device.mac = deviceSelection.getMac().replaceAll("[-:]", "").toLowerCase();
        this.tcpConfig.localIp = deviceSelection.getIp();
        this.tcpConfig.deviceMac = this.device.mac;
        this.tcpConfig.isInLan = true;
        this.tcpConfig.isOffline = false;
        progressDialog.dismiss();
        // Stored by MAC before branching; unlike the Wi-Fi-only flow, the config-only branch here
        // makes no further config call.
        ControllerManager.getInstance().setLocalTcpServerConfigByMac(this.device.mac, tcpConfig);
        if (networkConfigOnly) {
            DebugLog.debugPrint("AddWiFiBlePelriRoDeviceControllerFragment", "onSmartLinkCompleted EVENT_NETWORK_CONFIG_ONLY");
            // The event and finish wait for the done dialog to be dismissed; the positive button
            // itself has a null listener.
            new AlertDialogBuilder(getContext()).setListener(new AlertDialogBuilder.DialogListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    super.onDismiss(dialog);
                    DebugLog.debugPrint("AddWiFiBlePelriRoDeviceControllerFragment", "onSmartLinkCompleted" + " post DeviceNetworkConfigEvent device_mac=" + tcpConfig.deviceMac);
                    DeviceNetworkConfigEvent.post("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY", tcpConfig, device);
                    getActivity().finish();
                }
            }).setPositiveButton(getString(R.string.add_hub_button_done), null).show();
        } else {
            //获取超级中继器的设备信息
            if (deviceInfoDialog == null) {
                // updateFrom(device) runs only while building, so a reused dialog keeps the
                // command target taken from the first result.
                deviceInfoDialog = new GetDeviceInfoDialogFragment();
                Bundle bundle = new Bundle();
                // The dialog receives a send delay of 2000 through its arguments.
                bundle.putLong("GetDeviceInfoDialogFragment:extra+send_delay", 2000);
                deviceInfoDialog.setArguments(bundle);
                CommandList.Command getDeviceVersion = StatusCommandBuilder.createDisplayCommand();
                getDeviceVersion.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
                getDeviceVersion.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
                getDeviceVersion.updateFrom(device);
                deviceInfoDialog.setCommand(getDeviceVersion);
                deviceInfoDialog.setResultCallback(new DeviceInfoCallback() {
                    @Override
                    public void onSuccess(String deviceInfo) {
                        DebugLog.debugPrint("AddWiFiBlePelriRoDeviceControllerFragment", "onGetDeviceInfo=" + deviceInfo);
                        // Only field 0 of the comma-split info is kept; for example, "a,b" yields
                        // protocolIndex "a", and an info string without commas is used whole.
                        String[] deviceInfoString = deviceInfo.split(",");
                        device.protocolIndex  = deviceInfoString[0];
                        device.deviceIcon = PelriRoHelper.getIconUrlOf(device);
                        // Setup that also wants device info ends here with an event. Otherwise the
                        // device config is saved through updateConfigAsync.
                        if (getArguments().getBoolean("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_AND_GET_DEVICE_INFO", false)) {
                            DebugLog.debugPrint("AddWiFiBlePelriRoDeviceControllerFragment", "onSmartLinkCompleted IS_EVENT_NETWORK_CONFIG_AND_GET_DEVICE_INFO");
                            new AlertDialogBuilder(getContext()).setListener(new AlertDialogBuilder.DialogListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    super.onDismiss(dialog);
                                    DebugLog.debugPrint("AddWiFiBlePelriRoDeviceControllerFragment", "onSmartLinkCompleted" + " post DeviceNetworkConfigEvent device_mac=" + device.mac);
                                    DeviceNetworkConfigEvent.post("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_AND_GET_DEVICE_INFO", tcpConfig, device);
                                    getActivity().finish();
                                }
                            }).setPositiveButton(getString(R.string.add_hub_button_done), null).show();
                        } else {
                            updateConfigAsync();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // A failure only shows the message; the activity stays open and no event
                        // is posted.
                        DialogHelper.showError(getContext(), errorMessage);
                    }
                });
            }
            deviceInfoDialog.show(getChildFragmentManager(), "AddWiFiBlePelriRoDeviceControllerFragment:PelriRoGetDeviceInfoDialogFragment");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_scan_add:
                // The scan page inherits all current arguments and gets its own title and target
                // class.
                Bundle bundle = new Bundle(getArguments());
                bundle.putString("Intents:extra_title", getString(R.string.title_choose_ble_device));
                // The caller's search-name value is forwarded when present; otherwise the fixed
                // comma-separated list shown here is used.
                bundle.putString("extra_search_name", getArguments().getString("extra_search_name", "AI Hub,AI Hub 2"));
                bundle.putString("extra_className", BleDeviceScanFragment.class.getName());
                FragmentHostActivity.start(getActivity(), bundle);
                break;
            default:
                // Every other view id falls through to the parent's click handling.
                super.onClick(v);
                break;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deviceInfoDialog != null) {
            // Clearing the callback stops a result that arrives after destruction from touching
            // this fragment.
            deviceInfoDialog.setResultCallback(null);
        }
    }
}
