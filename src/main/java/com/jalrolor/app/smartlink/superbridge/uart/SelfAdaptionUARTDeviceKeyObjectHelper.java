/*
 * Does the same for a self-adapting UART key, but without headers in the text. HEADER_1 and
 * HEADER_2 go into the value's type and subType instead. The value is the params byte, a
 * four-digit address, an optional mode byte and the code, and parsing skips keys whose first value
 * lacks that type pair.
 */
package com.jalrolor.app.smartlink.superbridge.uart;

import app.util.ByteUtils;
import app.util.DebugLog;

import app.device.command.DeviceKey;

import android.text.TextUtils;

/**
 * @description UA自适应/2.4G/Modbus设备的FlashCode数据模型
 */
public class SelfAdaptionUARTDeviceKeyObjectHelper extends AbstractUARTDeviceKeyObjectHelper {

    protected SelfAdaptionUARTDeviceKeyObjectHelper() {
    }

    @Override
    public DeviceKey buildDeviceKeyObject(String keyName, int keyType) {
        DeviceKey deviceKey = new DeviceKey();
        deviceKey.name = keyName;
        deviceKey.type = keyType;
        DeviceKey.KeyValue value = new DeviceKey.KeyValue();
        value.type = DeviceKey.HEADER_1;
        value.subType = DeviceKey.HEADER_2;
        // Params 32, address 0000, modeFlag 0xff and code 0103 give 3200000103.
        value.value = uartParams + address + (modeFlag == 0xff ? "" : ByteUtils.toPaddedHex2(modeFlag)) + code;
        DebugLog.debugPrint("SelfAdaptionUARTDeviceKeyObjectHelper", "buildDeviceKeyObject value=" + value.value);
        deviceKey.values.add(value);
        return deviceKey;
    }

    @Override
    public void parseDeviceKeyObject(DeviceKey deviceKey) {
        if (!deviceKey.isValid()) {
            return;
        }
        if (deviceKey.values.get(0).type != DeviceKey.HEADER_1 || deviceKey.values.get(0).subType != DeviceKey.HEADER_2) {
            return;
        }
        String value = deviceKey.getKeyValue(0).value;
        if (TextUtils.isEmpty(value)) return;
        byte[] keyBytes = ByteUtils.hexToBytes(value);
        uartParams = ByteUtils.toPaddedHex2(keyBytes[0] & 0xff);
        // Digits 0–1 are the params byte and 2–5 the address; the rest is the code, which still
        // includes any mode byte until the step below removes it.
        address = value.substring(2, 6);
        if (TextUtils.isEmpty(this.code)) {
            this.code = value.substring(6);
        }
        //首先看一下code前面两位是否是modeFlag
        int modeFlag = Integer.valueOf(this.code.substring(0, 2), 16);
        if (modeFlag >= 0xf1 && modeFlag <= 0xf6) {
            this.modeFlag = modeFlag;
            this.code = this.code.substring(2);
        }
        DebugLog.debugPrint("SelfAdaptionUARTDeviceKeyObjectHelper", "parse " + value + "\nuartParamsByte=" + uartParams + ", code=" + code);
    }
}
