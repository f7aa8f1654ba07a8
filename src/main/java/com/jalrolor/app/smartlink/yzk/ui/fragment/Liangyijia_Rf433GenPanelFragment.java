/*
 * Supplies the RF433 keys, built by RemoteKeyFactory with a fresh 4-character random code: the
 * first four hex digits of a dash-free UUID.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.DeviceKey;

import java.util.List;
import java.util.UUID;

import app.command.RemoteKeyFactory;

public class Liangyijia_Rf433GenPanelFragment extends AbstractRF433GenFragment {
    @Override
    protected List<DeviceKey> loadRfKeys() {
        return RemoteKeyFactory.getLiangyijiDeviceKeys(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 4));
    }
}
