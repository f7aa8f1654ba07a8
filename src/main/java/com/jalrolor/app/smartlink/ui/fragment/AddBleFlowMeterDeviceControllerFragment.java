/*
 * Extends the Bluetooth controller page with a second MAC field, an optional network-communication
 * guide and LAN-cache updates from events. The inherited onViewCreated still wires the address
 * field and buttons, so this layout must also contain bt_mac_input, direct_input and bt_scan_add.
 * A newmac_found_event fills the MAC field and, when it carries an IP, points the LAN cache at
 * that MAC. On confirm the typed MAC is stored first, then the LAN-cache check and the same
 * address, name and room checks run as in the parent.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import dialog.DialogHelper;

import app.command.DeviceAddRouter;

import smartlink.DeviceSelection;

import event.DeviceChangeEvent;

import app.common.toast.SmartLinkApplication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddBleFlowMeterDeviceControllerFragment extends AddBleDeviceControllerFragment {
    protected EditText macInput;
    /**
     * Read once in onCreate from the arguments; it only controls whether the two tip views are
     * shown.
     */
    private boolean supportsNetworkCom;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_scan_add:
                // Unlike the parent, the bundle starts empty, so the scan page receives only its
                // title and the class to host.
                Bundle bundle = new Bundle();
                bundle.putString("Intents:extra_title", getString(R.string.device_attach_guide_title_ble));
                bundle.putString("extra_className", BleDeviceScanFragment.class.getName());
                FragmentHostActivity.startWithFragment(getActivity(), bundle);
                break;
            case R.id.tips_for_net_com:
                // On confirm, the typed MAC goes to the Wi-Fi configuration page under
                // EXTRA_MAC_ONLY, launched through DeviceAddRouter together with the current
                // device.
                DialogHelper.showConfirmDialog(getActivity(), getString(R.string.guide_ble_to_sim_page_message), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        super.onConfirm(dialog);
                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRA_MAC_ONLY", macInput.getText().toString().trim());
                        bundle.putString("extra_className", HFWifiConfigFragment.class.getName());
                        DeviceAddRouter.launchHostActivity(getActivity(), device, bundle);
                    }
                });
                break;
                case R.id.direct_input:
                    // The MAC must be stored before the cache comparison below, so the check uses
                    // what the user just typed. For example, a cached "a1b2" and a typed "A1B2"
                    // keep the local IP, while "a1b3" clears it.
                    device.mac = macInput.getText().toString().trim();

                    if (!TextUtils.isEmpty(tcpConfig.deviceMac) && !device.mac.equalsIgnoreCase(tcpConfig.deviceMac)) {
                        tcpConfig.localIp = "";
                    }

                    device.btMac = addressInput.getText().toString().trim();
                    if (TextUtils.isEmpty(device.btMac)) {
                        SmartLinkApplication.current().showToast(R.string.device_address_c_is_null);
                        return;
                    }
                    if (!validateName(getString(R.string.device_name_is_null))) {
                        return;
                    }
                    if (!validateRoom(getString(R.string.device_room_is_null))) {
                        return;
                    }
                    updateConfigAsync();
                    break;
                default:
                    super.onClick(view);
                    break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; the flag defaults to false when the key is absent.
        supportsNetworkCom = getArguments().getBoolean("AddBleFlowMeterDeviceControllerFragment:extra_support_network_com", false);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_ble_flow_meter_device_controller, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEventResult(DeviceChangeEvent deviceChangeEvent) {
        switch (deviceChangeEvent.eventId) {
            case R.id.newmac_found_event:
                // Registration starts in onCreate, so an event can arrive before onViewCreated has
                // set macInput.
                if (macInput != null) {
                    macInput.setText(String.valueOf(deviceChangeEvent.data));
                }
                // Only when the module's IP comes with the event does the LAN cache move to this
                // MAC: the IP becomes the local IP and the device is marked in the LAN and
                // online.
                if (deviceChangeEvent.target != null) {
                    tcpConfig.localIp = deviceChangeEvent.target;
                    tcpConfig.deviceMac = String.valueOf(deviceChangeEvent.data);
                    tcpConfig.isInLan = true;
                    tcpConfig.isOffline = false;
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        macInput = view.findViewById(R.id.mac_scan_input);
        macInput.setText(device.mac);

        View wifiDeviceTips = view.findViewById(R.id.wifi_device_tips);
        // Both tips are hidden first and shown only when the network-communication flag is set.
        // The tips_for_net_com listener below is attached in either case.
        wifiDeviceTips.setVisibility(View.GONE);
        View newOldControllerTips = view.findViewById(R.id.configWIFI_new_controller);
        newOldControllerTips.setVisibility(View.GONE);

        if (supportsNetworkCom) {
            wifiDeviceTips.setVisibility(View.VISIBLE);
            newOldControllerTips.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.tips_for_net_com).setOnClickListener(this);
    }
}
