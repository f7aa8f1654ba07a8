package com.jalrolor.app.smartlink.yzk.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.DebugLog;

import app.device.command.DeviceKey;

import app.command.RfDataBuilder;

import iclick.remote.ICLickRemoteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Rf433GenPanelFragment extends AbstractRF433GenFragment {
    @Override
    protected List<DeviceKey> loadRfKeys() {
        String[] numbers = getResources().getStringArray(R.array.device_rf9_keynames);

        List<DeviceKey> keys = new ArrayList<DeviceKey>(50);
        // Random 4-hex-character prefix shared by all keys; a new panel gets a new set of codes.
        String code = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 4);

        int count = ICLickRemoteHelper.getProtocolLevel(ICLickRemoteHelper.currentRemote);
        // count must not exceed the key names or keyCodes; index is 1-based on the key.
        for (int index = 0; index < count; index++) {
            DeviceKey key = new DeviceKey();
            key.name = numbers[index];
            key.keyIndex = (index + 1);

            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
            keyValue.type = DeviceKey.TYPE_CODE;
            keyValue.protocol = DeviceKey.PROTOCOL_RF433;
            keyValue.value = keyValue.code = RfDataBuilder.buildRfData(code + AbstractRFGenFragment.keyCodes[index]);

            key.values.add(keyValue);

            DebugLog.debugPrint("Rf433GenPanelFragment", "rf433Key index " + key.keyIndex + " key , value=" + keyValue.code);

            keys.add(key);
        }
        return keys;
    }
}
