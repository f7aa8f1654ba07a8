/*
 * Narrows the inherited 2.4G list to protocol indexes 4005 and 4006. For device type "71" it
 * appends temperature and humidity keys after the parsed keys. Their codes join
 * RF433Helper.getCode(10) with the bit-reversed last four characters of the rf address plus a
 * channel byte, "08" for temperature and "04" for humidity.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import app.command.RF433Helper;
import app.command.StudyCodeCodec;
import app.device.command.BrandRecord;
import app.device.command.DeviceKey;

import com.jalrolor.app.smartlink.R;

import java.util.List;

public class iCLICKChooseXiaoleiListFragment_ble_2_4g extends iCLICKChooseXiaoleiListFragment_2_4g {

    @Override
    protected boolean isItemVisible(BrandRecord parent) {
        StudyCodeCodec.getProtocolType(parent);
        int protocolIndex = StudyCodeCodec.parseProtocolIndex(parent);
        if (protocolIndex == 4007) {
            return false;
        }
        // Only 4005 and 4006 are visible; every other index, 4007 included, is hidden.
        return protocolIndex == 4005 || protocolIndex == 4006;
    }

    @Override
    protected void onKeysParsed(final List<DeviceKey> deviceKeys, BrandRecord brandRecord) {
        if ("71".equals(brandRecord.deviceType)) {
            int maxIndex = 0;
            for (DeviceKey deviceKey : deviceKeys) {
                if (deviceKey.keyIndex > maxIndex) {
                    maxIndex = deviceKey.keyIndex;
                }
            }
            String prefix = RF433Helper.getCode(10);
            // rfConfig's address must have at least four characters; "1400A1B2" gives suffix
            // "A1B2", so the temperature code ends with reverseBytesBits("A1B208").
            String suffix = rfConfig.getAddress().substring(rfConfig.getAddress().length() - 4);
            //添加温度
            DeviceKey weatherDevice = new DeviceKey();
            // The new keys take the next indexes after the largest existing one, counting from 0,
            // so keys up to index 7 give 8 and 9.
            weatherDevice.keyIndex = ++maxIndex;
            weatherDevice.slot = weatherDevice.keyIndex;
            weatherDevice.description = getString(R.string.ble_2_4g_weather_degree_device);
            weatherDevice.name = getString(R.string.ble_2_4g_weather_degree_device);
            DeviceKey.KeyValue keyValue = new DeviceKey.KeyValue();
            keyValue.major = DeviceKey.MAJOR_DEFAULT;
            keyValue.minor = DeviceKey.MINOR_ALT;
            keyValue.value = prefix + RF433Helper.reverseBytesBits(suffix + "08");
            weatherDevice.values.add(keyValue);

            //添加湿度
            DeviceKey moistureDevice = new DeviceKey();
            moistureDevice.keyIndex = ++maxIndex;
            moistureDevice.slot = weatherDevice.keyIndex;
            moistureDevice.description = getString(R.string.ble_2_4g_moisture_degree_device);
            moistureDevice.name = getString(R.string.ble_2_4g_moisture_degree_device);
            keyValue = new DeviceKey.KeyValue();
            keyValue.major = DeviceKey.MAJOR_DEFAULT;
            keyValue.minor = DeviceKey.MINOR_ALT;
            keyValue.value = prefix + RF433Helper.reverseBytesBits(suffix + "04");
            moistureDevice.values.add(keyValue);

            deviceKeys.add(weatherDevice);
            deviceKeys.add(moistureDevice);
        }

    }

}
