package com.jalrolor.app.smartlink.yzk.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.DebugLog;

import app.device.command.DeviceKey;

import app.command.RfDataBuilder;

import iclick.remote.ICLickRemoteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Rf315GenPanelFragment extends AbstractRFGenFragment {
    @Override
    protected List<DeviceKey> loadKeys() {

        String[] numbers = getResources().getStringArray(R.array.device_rf9_keynames);

        List<DeviceKey> keys = new ArrayList<DeviceKey>(50);
        // Random 4-hex-character prefix shared by every key on this remote, so each generated set
        // differs.
        String code = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 4);


        int count = ICLickRemoteHelper.getProtocolLevel(ICLickRemoteHelper.currentRemote);
        // Key count comes from the current remote's protocol level and must not exceed the key
        // names or keyCodes entries.
        for (int index = 0; index < count; index++) {
            DeviceKey key = new DeviceKey();
            key.name = numbers[index];
            key.keyIndex = (index + 1);

            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
            keyValue.type = DeviceKey.TYPE_CODE;
            keyValue.protocol = DeviceKey.PROTOCOL_RF315;
            keyValue.value = keyValue.code = RfDataBuilder.buildRfData(code + keyCodes[index]);

            key.values.add(keyValue);

            DebugLog.debugPrint("Rf315GenPanelFragment", "rf315Key index " + key.keyIndex + " key , value=" + keyValue.code);

            keys.add(key);
        }
        return keys;
    }
}
