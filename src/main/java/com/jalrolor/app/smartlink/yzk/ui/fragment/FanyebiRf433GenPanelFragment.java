/*
 * Supplies RF433 keys built for a new random device id.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.DeviceKey;

import java.util.List;
import java.util.UUID;

import app.command.RemoteKeyFactory;

public class FanyebiRf433GenPanelFragment extends AbstractRF433GenFragment {

    @Override
    protected List<DeviceKey> loadRfKeys() {
        // The first five hex characters of a random UUID with its dashes removed, so each load
        // gets a new id.
        String deviceId = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 5);
        return RemoteKeyFactory.createRf433KeysFromArray(deviceId);
    }
}
