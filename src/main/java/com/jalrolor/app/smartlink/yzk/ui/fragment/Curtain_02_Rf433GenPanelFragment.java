/*
 * Gives the curtain panel its RF433 keys from RemoteKeyFactory.getDyDianjiDeviceKeys. Each call
 * passes a fresh string made of the first 8 hex characters of a random UUID with its dashes
 * removed.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.DeviceKey;

import java.util.List;
import java.util.UUID;

import app.command.RemoteKeyFactory;

/**
 * 窗帘控制面板
 */
public class Curtain_02_Rf433GenPanelFragment extends AbstractRF433GenFragment {

    @Override
    protected List<DeviceKey> loadRfKeys() {
        return RemoteKeyFactory.getDyDianjiDeviceKeys(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 8));
    }
}
