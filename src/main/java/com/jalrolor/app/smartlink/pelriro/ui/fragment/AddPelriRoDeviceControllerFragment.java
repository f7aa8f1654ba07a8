/*
 * Runs the Wi-Fi smart-link add flow for this device on top of the HF Wi-Fi flow. The AP
 * smart-link hook is refused, and a wired-setup request reopens the host activity on the wired
 * fragment. When a smart link finishes, handleSmartLinkResult normalises the MAC and stores the
 * LAN TCP config under it. It then either ends with a network-config-only event, or shows a
 * get-device-info dialog whose success fills protocolIndex and the icon and then posts a
 * config-and-info event or saves through updateConfigAsync. The dialog is built once and reused,
 * and onDestroy detaches its callback.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.ui.fragment.AddHFWifiDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.GetDeviceInfoDialogFragment;
import com.jalrolor.app.smartlink.R;

public class AddPelriRoDeviceControllerFragment extends AddHFWifiDeviceControllerFragment {
    /**
     * Created lazily on the first smart-link result and reused afterwards; its callback is cleared
     * in onDestroy so results stop reaching this fragment.
     */
    private GetDeviceInfoDialogFragment deviceInfoDialog;

    @Override
    protected void startApSmartLink() {
        // AP smart link is not offered for this device, so the base hook throws instead of
        // running.
        throw new RuntimeException("enterApMode() is unsupported");
    }

    @Override
    protected void openWireGatewayAdd() {
        // The current activity is finished first, and the new host then shows the wired page. The
        // copied arguments keep the caller's keys, and only the title and the target class name
        // are overridden.
        getActivity().finish();
        Bundle wiredPageArgs = new Bundle(getArguments());
        wiredPageArgs.putString("Intents:extra_title", getString(R.string.title_wire_config));
        wiredPageArgs.putString("extra_className", AddWiredPelriRoDeviceControllerFragment.class.getName());
        DeviceAddRouter.launchHostActivity(getContext(), device, wiredPageArgs);
    }

    @Override
    protected void handleSmartLinkResult(DeviceSelection deviceSelection) {
        // Separators are stripped and the MAC is lowercased; for example, "AA:BB:CC:11:22:33"
        // becomes "aabbcc112233". tcpConfig is keyed by this form.
        this.device.mac = deviceSelection.getMac().replaceAll("[-:]", "").toLowerCase();
        this.tcpConfig.localIp = deviceSelection.getIp();
        this.tcpConfig.deviceMac = this.device.mac;
        this.tcpConfig.isInLan = true;
        this.tcpConfig.isOffline = false;
        progressDialog.dismiss();
        // The config is stored by MAC before branching, so both the config-only path and the
        // device-info path find it.
        ControllerManager.getInstance().setLocalTcpServerConfigByMac(this.device.mac, tcpConfig);
        if (networkConfigOnly) {
            DebugLog.debugPrint("AddPelriRoDeviceControllerFragment", "onSmartLinkCompleted EVENT_NETWORK_CONFIG_ONLY");
            ControllerManager.getInstance().setLocalTcpServerConfigByMac(this.device.mac, tcpConfig);
            progressDialog.dismiss();
            // Besides the per-MAC entry, this branch also sets the config through
            // setLocalTcpServerConfig.
            ControllerManager.getInstance().setLocalTcpServerConfig(tcpConfig);
            // The positive button has no listener of its own. The event is posted and the activity
            // finished only when the dialog is dismissed, so nothing is reported before the user
            // closes it.
            new AlertDialogBuilder(getContext()).setListener(new AlertDialogBuilder.DialogListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    super.onDismiss(dialog);
                    DebugLog.debugPrint("AddPelriRoDeviceControllerFragment", "onSmartLinkCompleted" + " post DeviceNetworkConfigEvent device_mac=" + tcpConfig.deviceMac);
                    DeviceNetworkConfigEvent.post("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY", tcpConfig, device);
                    getActivity().finish();
                }
            }).setPositiveButton(getString(R.string.add_hub_button_done), null).show();
        } else {
            //获取超级中继器的设备信息
            if (deviceInfoDialog == null) {
                // The command's target is taken from device only here, through updateFrom, so
                // later showings reuse the command exactly as it was first built.
                deviceInfoDialog = new GetDeviceInfoDialogFragment();
                Bundle bundle = new Bundle();
                // Passes a send delay of 2000 to the dialog under its own argument key.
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
                        DebugLog.debugPrint("AddPelriRoDeviceControllerFragment", "onGetDeviceInfo=" + deviceInfo);
                        // Only the first comma-separated field is used; for example, "a,b,c" sets
                        // protocolIndex to "a", and a string without commas is taken whole.
                        String[] deviceInfoString = deviceInfo.split(",");
                        device.protocolIndex  = deviceInfoString[0];
                        // The icon URL is looked up for the device after its protocolIndex has
                        // been filled in.
                        device.deviceIcon = PelriRoHelper.getIconUrlOf(device);
                        // A caller that asked for network config plus device info gets an event
                        // carrying the updated device once the done dialog is dismissed. In every
                        // other case the config is saved through updateConfigAsync.
                        if (getArguments().getBoolean("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_AND_GET_DEVICE_INFO", false)) {
                            DebugLog.debugPrint("AddPelriRoDeviceControllerFragment", "onSmartLinkCompleted IS_EVENT_NETWORK_CONFIG_AND_GET_DEVICE_INFO");
                            new AlertDialogBuilder(getContext()).setListener(new AlertDialogBuilder.DialogListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    super.onDismiss(dialog);
                                    DebugLog.debugPrint("AddPelriRoDeviceControllerFragment", "onSmartLinkCompleted" + " post DeviceNetworkConfigEvent device_mac=" + device.mac);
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
                        // On failure the error is only shown: no event is posted and the activity
                        // stays open.
                        DialogHelper.showError(getContext(), errorMessage);
                    }
                });
            }
            deviceInfoDialog.show(getChildFragmentManager(), "AddPelriRoDeviceControllerFragment:PelriRoGetDeviceInfoDialogFragment");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only for protocol 64, the AP switch is disabled and online devices are allowed; both are
        // flags the parent flow reads.
        if (device.protocol == 64) {
            allowApSwitch = false;

            supportOnlineDevice = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_wifi_device_controller_config_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deviceInfoDialog != null) {
            // Detaching the callback keeps a late result from calling getArguments or getActivity
            // on this destroyed fragment.
            deviceInfoDialog.setResultCallback(null);
        }
    }
}
