/*
 * Holds the editable parts of one UART key and converts them to and from a DeviceKey through the
 * two abstract methods. The parts are a packed baud/format byte, a four-digit hex address, an
 * optional mode-flag byte and a hex code. Callers load a key with loadKeyObject, which resets
 * every field before the subclass parses it. They then edit fields or call setUartParams and
 * setModeFlag, and rebuild with buildDeviceKeyObject or buildCurrentKeyObject.
 */
package com.jalrolor.app.smartlink.superbridge.uart;

import app.util.ByteUtils;
import app.util.DebugLog;

import app.device.command.DeviceKey;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * @description UA自适应/2.4G/Modbus设备的FlashCode数据模型
 */
public abstract class AbstractUARTDeviceKeyObjectHelper {
    /**
     * Matches text shaped like the key text built in UARTKeyEditDialogFragment: "0103 (9600
     * 8-N-1)" gives groups 0103, 9600 and 8-N-1, and an optional fourth token inside the
     * parentheses becomes group 4.
     */
    public static final Pattern uartParamsPattern = Pattern.compile("(\\S+)\\s?\\((\\S+)\\s?(\\S+)\\s?(\\S+)?\\)");
    public static String defaultAddress = "0000";
    /**
     * The 4 hex digits that stand in a frame's address slot (after the headers and the params
     * byte) when the frame goes to the bridge module itself, not to a device behind it.
     */
    public static final String PACKET_DIRECTION = "0000";
    public String uartParams = "";
    public String address = defaultAddress;
    public String code = "";
    public String encoding = "HEX";
    /**
     * 0xff means no mode byte is written; parsing replaces it only with a leading byte in
     * 0xf1–0xf6.
     */
    protected int modeFlag = 0xff;
    protected DeviceKey keyObject;
    /**
     * Decoded bytes of the loaded value, reused by the 2.4G parser and cleared by resetFields.
     */
    byte[] cachedBytes = null;

    /**
     * Packs the baud code into the high nibble and the format code into the low nibble before
     * turning it into hex text; baud 3 with format 2 gives 0x32.
     */
    public static String buildUartParams(int botelvFlag, int geshiFlag) {
        int value = botelvFlag << 4 | geshiFlag;
        String uartParams = ByteUtils.toPaddedHex2(value);
        DebugLog.debugPrint("AbstractUARTDeviceKeyObjectHelper", "setUartParams botelvFlag=" + botelvFlag + ",geshiFlag=" + geshiFlag + ",uartParams=" + uartParams);
        return uartParams;
    }

    /**
     * 根据当前设置的属性值创建一个 DeviceKey Object
     */
    public abstract DeviceKey buildDeviceKeyObject(final String KeyName, final int keyType);

    /**
     * Uses the loaded key's name and type, so loadKeyObject must have run first; keyObject is null
     * until then.
     */
    public  DeviceKey buildCurrentKeyObject() {
        return buildDeviceKeyObject(keyObject.name, keyObject.type);
    }

    /**
     * 根据 DeviceKey 设置的属性值
     */
    public abstract void parseDeviceKeyObject(final DeviceKey deviceKey);

    /**
     * Reads back the high-nibble baud code that buildUartParams packed, or -1 when no params are
     * set; non-hex params make Integer.valueOf throw NumberFormatException.
     */
    public int getBaudCode() {
        if (TextUtils.isEmpty(uartParams)) {
            return -1;
        }
        return ByteUtils.extractFourBits(Integer.valueOf(uartParams, 16), 4);
    }

    public int getFormatCode() {
        if (TextUtils.isEmpty(uartParams)) {
            return -1;
        }
        return ByteUtils.extractFourBits(Integer.valueOf(uartParams, 16), 0);
    }

    public int getModeFlag() {
        return modeFlag;
    }

    /**
     * Resetting first matters: the parsers only take the code from the key while code is empty,
     * and the 2.4G parser reuses cachedBytes while it is non-null, so values from the previous key
     * would otherwise survive.
     */
    public void loadKeyObject(DeviceKey deviceKey) {
        resetFields();
        keyObject = deviceKey;
        parseDeviceKeyObject(deviceKey);
    }

    protected void resetFields() {
        uartParams = "";
        address = "0000";
        code = "";
        encoding = "HEX";
        modeFlag = 0xff;
        cachedBytes = null;
    }

    public void setModeFlag(int modeFlag) {
        this.modeFlag = modeFlag;
    }

    public void setUartParams(int botelvFlag, int geshiFlag) {
        this.uartParams = buildUartParams(botelvFlag, geshiFlag);
    }
}
