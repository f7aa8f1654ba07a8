/*
 * Maps an RF 2.4G UART key to and from one DeviceKey value, whose type and subType must be
 * HEADER_1 and RF2_CATEGORY. Its hex text holds, in order, the two header bytes, the params byte,
 * a four-digit address, an optional mode byte, the code and the 2.4G address. Parsing reads the
 * last eight hex digits as that address.
 */
package com.jalrolor.app.smartlink.superbridge.uart;

import app.util.ByteUtils;
import app.util.DebugLog;

import app.device.command.DeviceKey;

import android.text.TextUtils;

/**
 * @description UA自适应/2.4G/Modbus设备的FlashCode数据模型
 */
public class RF2_4gUARTDeviceKeyObjectHelper extends AbstractUARTDeviceKeyObjectHelper {
    public String rf2Address;

    /**
     * The 2.4G address is appended when building; parsing replaces it with the last eight digits
     * of a loaded value.
     */
    protected RF2_4gUARTDeviceKeyObjectHelper(String rf2_4gAddress) {
        this.rf2Address = rf2_4gAddress;
    }

    @Override
    public DeviceKey buildDeviceKeyObject(String keyName, int keyType) {
        DeviceKey deviceKey = new DeviceKey();
        deviceKey.name = keyName;
        deviceKey.type = keyType;
        DeviceKey.KeyValue value = new DeviceKey.KeyValue();
        value.type = DeviceKey.HEADER_1;
        value.subType = DeviceKey.RF2_CATEGORY;
        // The mode byte is omitted while modeFlag is 0xff.
        value.value = ByteUtils.toPaddedHex2(DeviceKey.HEADER_1) + ByteUtils.toPaddedHex2(DeviceKey.HEADER_2)
                + uartParams + address + (modeFlag == 0xff ? "" : ByteUtils.toPaddedHex2(modeFlag)) + code + rf2Address;
        DebugLog.debugPrint("RF2_4gUARTDeviceKeyObjectHelper", "buildDeviceKeyObject value=" + value.value);
        deviceKey.values.add(value);
        return deviceKey;
    }

    @Override
    public void parseDeviceKeyObject(DeviceKey deviceKey) {
        if (!deviceKey.isValid()) {
            return;
        }
        // Keys whose first value lacks this type pair are ignored, leaving the reset fields as
        // they are.
        if (deviceKey.values.get(0).type != DeviceKey.HEADER_1 || deviceKey.values.get(0).subType != DeviceKey.RF2_CATEGORY) {
            return;
        }
        String value = deviceKey.getKeyValue(0).value;
        if (TextUtils.isEmpty(value)) return;
        byte[] keyBytes = cachedBytes == null ? (cachedBytes = ByteUtils.hexToBytes(value)) : cachedBytes;
        if (keyBytes[0] != DeviceKey.HEADER_1 || keyBytes[1] != DeviceKey.HEADER_2) return;
        uartParams = ByteUtils.toPaddedHex2(keyBytes[2] & 0xff);
        // Digit layout: 0–3 are the headers, 4–5 the params, 6–9 the address, then the code up to
        // the final eight digits, which are the 2.4G address. A 24-digit value gives code digits
        // 10–15.
        address = value.substring(6, 10);
        if (TextUtils.isEmpty(code)) {
            // 截取 code部分内容
            String subString = value.substring(10, value.length() - 8);
            code = subString;
        }
        //首先看一下code前面两位是否是modeFlag
        int modeFlag = Integer.valueOf(this.code.substring(0, 2), 16);
        if (modeFlag >= 0xf1 && modeFlag <= 0xf6) {
            this.modeFlag = modeFlag;
            this.code = this.code.substring(2);
        }
        String rf24GAddress = value.substring(value.length() - 8);
        if (!TextUtils.isEmpty(rf24GAddress)) {
            this.rf2Address = rf24GAddress;
            DebugLog.debugPrint("RF2_4gUARTDeviceKeyObjectHelper", "parse get rf2_4gAddress from value: " + this.rf2Address);
        }
        DebugLog.debugPrint("RF2_4gUARTDeviceKeyObjectHelper", "parse " + value + "\nuartParamsByte=" + uartParams + ", code=" + code + ", rf2_4gAddress=" + rf2Address);
    }
}
