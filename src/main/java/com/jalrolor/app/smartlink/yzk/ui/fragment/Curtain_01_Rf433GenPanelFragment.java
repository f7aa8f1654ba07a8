/*
 * Gives the curtain panel its RF433 keys from RemoteKeyFactory.getJwDianjiDeviceKeys. Each call
 * passes a fresh string made of the first 5 hex characters of a random UUID with its dashes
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
public class Curtain_01_Rf433GenPanelFragment extends AbstractRF433GenFragment {

    @Override
    protected List<DeviceKey> loadRfKeys() {
        return RemoteKeyFactory.getJwDianjiDeviceKeys(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 5));
    }
}
