/*
 * After the parent adds its keys, every key whose first value is exactly 16 characters gets a
 * fixed header plus the port from the arguments prefixed to it.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.device.command.BrandRecord;
import app.device.command.DeviceKey;

import android.os.Bundle;

import java.util.List;

public class iCLICKChooseXiaoleiListFragment_central_hub_2_4g extends iCLICKChooseXiaoleiListFragment_ble_2_4g {

    @Override
    protected void onKeysParsed(List<DeviceKey> deviceKeys, BrandRecord parent) {
        super.onKeysParsed(deviceKeys,parent);
        // Arguments must be present here; a null bundle throws on the next line.
        Bundle bundle = getArguments();
        String port = bundle.getString("iCLICKChooseXiaoleiListFragment_2_4g:extra_2_4g_port");
        for (DeviceKey deviceKey : deviceKeys) {
            if(deviceKey.hasKeyValues() && deviceKey.getKeyValue(0).value.length()== 16 ){
                deviceKey.getKeyValue(0).value = "001442000055ff80" + port + deviceKey.getKeyValue(0).value ;
            }
        }
    }
}
