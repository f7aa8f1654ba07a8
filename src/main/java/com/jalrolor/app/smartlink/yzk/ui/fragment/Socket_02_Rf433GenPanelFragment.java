/*
 * Builds this generated panel's keys with RemoteKeyFactory.createRf433ScanKeysAlt, seeded with
 * five hex characters cut from a new random UUID on each call.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.DeviceKey;

import java.util.List;
import java.util.UUID;

import app.command.RemoteKeyFactory;

public class Socket_02_Rf433GenPanelFragment extends AbstractRF433GenFragment{
    @Override
    protected List<DeviceKey> loadRfKeys() {
        // 用随机的5位字符串生成按键
        return RemoteKeyFactory.createRf433ScanKeysAlt(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 5));
    }
}
