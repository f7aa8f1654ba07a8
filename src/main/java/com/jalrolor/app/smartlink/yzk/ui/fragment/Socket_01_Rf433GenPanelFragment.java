package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.DeviceKey;

import java.util.List;
import java.util.UUID;

import app.command.RemoteKeyFactory;

/**
 * RF433 panel (protocol of Socket_01): keys of a new random 5-hex-digit address.
 */
public class Socket_01_Rf433GenPanelFragment extends AbstractRF433GenFragment {
    @Override
    protected List<DeviceKey> loadRfKeys() {
        return RemoteKeyFactory.createRf433ScanKeys(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 5));
    }
}
