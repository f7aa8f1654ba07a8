/*
 * Builds this generated panel's keys with RemoteKeyFactory.getSocket19_4DeviceKeys, seeded with
 * four hex characters cut from a new random UUID on each call.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.DeviceKey;

import java.util.List;
import java.util.UUID;

import app.command.RemoteKeyFactory;

public class Socket_04_Rf315GenPanelFragment extends AbstractRF433GenFragment {

    @Override
    protected List<DeviceKey> loadRfKeys() {
        // 用随机的4位字符串生成按键
        return  RemoteKeyFactory.getSocket19_4DeviceKeys(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 4));
    }
}
