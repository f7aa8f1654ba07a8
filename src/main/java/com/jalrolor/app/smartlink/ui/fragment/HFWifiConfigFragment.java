package com.jalrolor.app.smartlink.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalrolor.app.smartlink.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dialog.DialogHelper;
import event.DeviceChangeEvent;
import event.WifiEvent;
import smartlink.DeviceSelection;

/**
 * SmartLink Wi-Fi configuration of one module (EXTRA_MAC_ONLY, from the BLE flow meter screen): the
 * add screen in network-config-only mode; the linked module is handed back as a DeviceChangeEvent
 * (newmac_found_event, data = MAC) instead of being added to the account.
 */
public class HFWifiConfigFragment extends AddHFWifiDeviceControllerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getArguments().putBoolean("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY", true);
        super.onCreate(savedInstanceState);
    }

    /** Declared here too: the app's subscriber index names this class for the Wi-Fi state events. */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiEvent(WifiEvent event) {
        super.onWifiEvent(event);
    }

    static String normalizeMac(String mac) {
        return mac == null ? "" : mac.replaceAll("[-:]", "").toLowerCase();
    }

    @Override
    protected void handleSmartLinkResult(DeviceSelection selection) {
        String mac = normalizeMac(selection.getMac());
        String expected = normalizeMac(getArguments().getString("EXTRA_MAC_ONLY"));
        progressDialog.dismiss();
        if (!TextUtils.isEmpty(expected) && !expected.equals(mac)) {
            DialogHelper.showMessage(getContext(), getString(R.string.hf_wifi_config_other_device, mac));
            return;
        }
        DeviceChangeEvent event = new DeviceChangeEvent();
        event.eventId = R.id.newmac_found_event;
        event.data = mac;
        event.target = selection.getIp();
        EventBus.getDefault().post(event);
        getActivity().finish();
    }
}
