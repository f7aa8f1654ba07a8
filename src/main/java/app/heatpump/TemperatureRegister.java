/*
 * Heat pump state that reads defrost, error and support flags from the low bits of rawBits and
 * converts temperatures to and from a two-byte form. Mode and fan codes are passed through
 * ModeConverter, and the work mode accepts only 0 and 1.
 */
package app.heatpump;

import app.util.ByteUtils;

public class TemperatureRegister extends HeatPumpBase {
    public int statusA = 0;
    public int statusB = 0;
    public int statusC = 0;
    public int statusD = 0;
    public float tempSensorA = Float.MIN_VALUE;
    public float tempSensorB = Float.MIN_VALUE;
    public boolean tempSensorValid = false;
    public float tempY = Float.MIN_VALUE;
    public float tempZ = Float.MIN_VALUE;
    public int value20481 = 0;
    public int value20484 = 0;
    public int value20496 = 0;
    public int rawBits = 0;
    public int extraBits = 0;
    public int mainState;
    public int subState;
    public int flags;
    public static byte[] TEMPERATURE_CODEC_DATA = new byte[]{0, -111, 1, 1, 16};

    /**
     * The first byte is the magnitude's whole part, truncated. The second holds
     * DeviceState.getDecimalDigit's result in its low seven bits, with bit 7 set for negative
     * values. This is the layout decodeTemperature reads back.
     */
    public static byte[] encodeTemperature(float value) {
        byte decimal = (byte) (int) (DeviceState.getDecimalDigit(value));
        int sign = value < 0.0f ? 1 : 0;
        return new byte[]{(byte) (int) Math.abs(value), (byte) (sign != 0 ? decimal | 0x80 : decimal & 0x7f)};
    }

    /**
     * Reads the whole part, adds the low seven bits as tenths and applies bit 7 as the sign to
     * the whole value. So {3, 0x05} decodes to 3.5, and with bit 7 set to -3.5.
     */
    public static float decodeTemperature(byte[] data) {
        float integerPart = ByteUtils.unsignedByte(data[0]);
        int decimalPart = data[1] & 0x7f;
        integerPart = (float) (integerPart + decimalPart * 0.1);
        if (ByteUtils.extractBit(data[1], 7) == 1) {
            integerPart *= -1.0f;
        }
        return integerPart;
    }

    @Override
    public int mapModeIndexFor(int index) {
        return ModeConverter.toFanMode(index, false);
    }

    @Override
    public int mapFanSpeedCode(int code) {
        return ModeConverter.reverseDirection(code);
    }

    @Override
    public int mapWorkMode(int number) {
        if (number == 0) {
            return 0;
        }
        if (number == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * With defaultMode 1, bit 4 of rawBits must be clear; with 0 or 2 it must be set; any other
     * mode returns false.
     */
    @Override
    public boolean isSupported() {
        byte bit = DeviceState.extractBit(this.rawBits, 4);
        if (this.defaultMode == 1) {
            return bit == 0;
        }
        if (this.defaultMode != 2 && this.defaultMode != 0) {
            return false;
        }
        return bit == 1;
    }

    public boolean isDefrosting() {
        return DeviceState.extractBit(this.rawBits, 3) == 1;
    }

    /**
     * Checks bits 0, 1 and 2 in that order, so a lower bit wins: rawBits 0b101 gives 3, 0b100
     * gives 1, and no set bit gives 0.
     */
    @Override
    public int getErrorCode() {
        byte bit0 = DeviceState.extractBit(this.rawBits, 0);
        byte bit1 = DeviceState.extractBit(this.rawBits, 1);
        byte bit2 = DeviceState.extractBit(this.rawBits, 2);
        if (bit0 == 1) {
            return 3;
        }
        if (bit1 == 1) {
            return 2;
        }
        if (bit2 == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * The default state value is 1; the other constructor sets fanSetting to 3 in both cases.
     */
    public TemperatureRegister() {
        this(1);
    }

    public TemperatureRegister(int state) {
        super(state);
        this.modelType = 0;
        this.fanSetting = 3;
    }
}
