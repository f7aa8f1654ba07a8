/*
 * Runs the wired add flow for this device: the user types a MAC, name and room, and submitting
 * asks the device for its info. The first submit lazily builds one get-device-info dialog and its
 * command, and every later submit reuses them after pointing the command at the current device. On
 * success, protocolIndex and the icon are filled in, and then either a config-and-info event is
 * posted or the config is saved through updateConfigAsync. onDestroy detaches the dialog's
 * callback.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.DebugLog;

import app.common.toast.SmartLinkApplication;

import app.device.command2.StatusCommandBuilder;

import app.device.command.CommandList;

import app.pelriro.PelriRoHelper;

import callback.DeviceInfoCallback;

import event.DeviceNetworkConfigEvent;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.AddHFWireGatewayDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.GetDeviceInfoDialogFragment;

//超级中继器的有线配网

public class AddWiredPelriRoDeviceControllerFragment extends AddHFWireGatewayDeviceControllerFragment {
    /**
     * Created on the first valid submit and reused on later submits; onDestroy clears its
     * callback.
     */
    private GetDeviceInfoDialogFragment deviceInfoDialog;
    /**
     * The reused dialog's command; it takes its target from the device at each showing, as the
     * typed MAC may change between submits.
     */
    private CommandList.Command getDeviceVersion;


    /**
     * Called only after submit has passed its MAC, name and room checks.
     */
    protected void showGetDeviceInfoDialog() {
        //获取超级中继器的设备信息
        if (deviceInfoDialog == null) {
            deviceInfoDialog = new GetDeviceInfoDialogFragment();
            Bundle bundle = new Bundle();
            // The dialog receives a send delay of 2000 through its arguments.
            bundle.putLong("GetDeviceInfoDialogFragment:extra+send_delay", 2000);
            deviceInfoDialog.setArguments(bundle);
            getDeviceVersion = StatusCommandBuilder.createDisplayCommand();
            getDeviceVersion.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
            getDeviceVersion.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
            deviceInfoDialog.setCommand(getDeviceVersion);
            deviceInfoDialog.setResultCallback(new DeviceInfoCallback() {
                @Override
                public void onSuccess(String deviceInfo) {
                    DebugLog.debugPrint("AddPelriRoDeviceControllerFragment", "onGetDeviceInfo=" + deviceInfo);
                    // Only the first comma-separated field becomes protocolIndex; for example,
                    // "a,b" gives "a".
                    String[] deviceInfoString = deviceInfo.split(",");
                    device.protocolIndex = deviceInfoString[0];
                    device.deviceIcon = PelriRoHelper.getIconUrlOf(device);
                    // With the config-and-info flag, the event is posted and the activity finished
                    // once the done dialog is dismissed; otherwise the config is saved.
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
                    DialogHelper.showError(getContext(), errorMessage);
                }
            });
        }
        // This runs on every call, including the first, after the lazy build.
        getDeviceVersion.updateFrom(device);
        deviceInfoDialog.show(getChildFragmentManager(), "AddPelriRoDeviceControllerFragment:PelriRoGetDeviceInfoDialogFragment");

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.submit) {
            // An empty or whitespace-only entry shows a toast and stops the submit.
            String deviceMac = macInput.getText().toString().trim();
            if (TextUtils.isEmpty(deviceMac)) {
                SmartLinkApplication.current().showToast(getString(R.string.add_hub_mac_required));
                return;
            }
            // Stored as entered after trimming, with no separator removal and no lowercasing,
            // unlike the smart-link flows.
            device.mac = deviceMac;
            //检查名称框
            if (!validateName(getString(R.string.add_hub_name_label))) {
                return;
            }
            //检查房间
            if (!validateRoom(getString(R.string.yzk_clone_gateway_device_to_other_room_text_07dc))) {
                return;
            }
            showGetDeviceInfoDialog();
        } else {
            // Every click other than submit goes to the parent's handling.
            super.onClick(view);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deviceInfoDialog != null) {
            // Detaching the callback keeps a late result from reaching this destroyed fragment.
            deviceInfoDialog.setResultCallback(null);
        }
    }
}
