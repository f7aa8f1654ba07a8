/*
 * Narrows its parent's BLE Wi‑Fi provisioning to CC devices. Its own button opens a BLE scan
 * filtered by the name "CC" in a separate host activity. The pick comes back as a
 * DeviceChangeEvent, and provisioning starts half a second later. On completion, the normalised
 * MAC is stored and the DeviceSelection is posted on the default EventBus, where the quick-guide
 * fragment receives it; outside inline mode the hosting activity then closes.
 */
package com.jalrolor.app.smartlink.cc;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.toast.SmartLinkApplication;
import event.DeviceChangeEvent;
import smartlink.DeviceSelection;
import app.util.DebugLog;
import app.util.WifiHelper;

import org.greenrobot.eventbus.EventBus;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.AddWiFiBlePelriRoDeviceControllerFragment;
import com.jalrolor.app.smartlink.ui.fragment.BleDeviceScanFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/**
 * Wi-Fi setup for CC devices over BLE: credentials are checked, a BLE scan is started, and
 * provisioning begins once a device is picked in it.
 */
public class CCBleConfigNetworkFragment extends AddWiFiBlePelriRoDeviceControllerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccwifi_device_config_network, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_config_network).setOnClickListener(this);
    }

    @Override
    protected void onSmartLinkCompleted(DeviceSelection selection) {
        // Same normalisation as the quick-guide fragment, e.g. "AA:BB:CC:DD:EE:FF" becomes
        // "aabbccddeeff", so MAC comparisons between the two match.
        device.mac = selection.getMac().replaceAll("[-:]", "").toLowerCase();
        DebugLog.debugPrint("CCBleConfigNetworkFragment", "onSmartLinkCompleted " + selection);
        EventBus.getDefault().post(selection);
        if (!inlineMode) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the config-network button is handled here; every other click goes to the parent.
        if (v.getId() != R.id.btn_config_network) {
            super.onClick(v);
            return;
        }
        //开始配网
        //先扫描兼容的设备
        String ssid = ssidInput.getText().toString().trim();
        // An unknown SSID or an empty password silently stops here, before any scan is opened.
        if (WifiHelper.isUnknownSsid(ssid)) {
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("Intents:extra_title", getString(R.string.sm_scan_bluetooth_device));
        bundle.putString("extra_search_name", "CC");
        bundle.putString("extra_className", BleDeviceScanFragment.class.getName());
        FragmentHostActivity.launch(getActivity(), bundle);
    }

    @Override
    public void onDeviceChanged(DeviceChangeEvent event) {
        super.onDeviceChanged(event);
        // Provisioning starts only when the BLE scan's pick arrives with credentials that
        // still pass the same checks as before the scan.
        if (event.eventId == R.id.model_choose_device_controller && event.data instanceof BluetoothDevice) {
            DebugLog.debugPrint("CCBleConfigNetworkFragment", "onDeviceChanged BluetoothDevice");
            final String ssid = ssidInput.getText().toString().trim();
            if (WifiHelper.isUnknownSsid(ssid)) {
                return;
            }
            final String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                return;
            }
            //延迟500毫秒再开始配网
            SmartLinkApplication.current().postDelayed(() -> connectWithCredentials(ssid, password), 500L);
        }
    }

    private void connectWithCredentials(final String ssid, final String password) {
        startSmartLink(ssid, password);
    }
}
