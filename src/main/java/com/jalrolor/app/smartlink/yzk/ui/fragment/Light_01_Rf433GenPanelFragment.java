/*
 * Supplies three-button RF433 keys from RemoteKeyFactory, seeded with a 5-character random code:
 * the first five hex digits of a dash-free UUID.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.DeviceKey;

import java.util.List;
import java.util.UUID;

import app.command.RemoteKeyFactory;

public class Light_01_Rf433GenPanelFragment extends AbstractRF433GenFragment {
    @Override
    protected List<DeviceKey> loadRfKeys() {
        return RemoteKeyFactory.getThreeButtonKeys(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 5));
    }
}
