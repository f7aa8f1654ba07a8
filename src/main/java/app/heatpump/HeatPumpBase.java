/*
 * Shared state for heat pump devices: fan, mode, run flag, and a set temperature with its range.
 * Abstract hooks let subclasses turn stored codes into a fan speed and a mode index. Power state
 * is derived: onValueChanged stores its value in fanSpeed, and isPowerOn reads it back through
 * mapWorkMode.
 */
package app.heatpump;

import app.common.toast.SmartLinkApplication;
import app.device.command.CommandList;

public abstract class HeatPumpBase extends IndexedDevice implements ValueListener {
    public int fanSetting = -1;
    public int fanSpeed;
    /**
     * Float.MIN_VALUE is the smallest positive float, so an unset temperature is a tiny positive
     * number, not a negative marker.
     */
    public float indoorTemp = Float.MIN_VALUE;
    public int modelType = -1;
    public int runFlag;
    public int defaultMode = 2;
    public int subMode = 0;
    public int speedLevel = 2;
    public float setTemp = Float.MIN_VALUE;
    public float maxSetTemp = 35.0f;
    public float minSetTemp = 5.0f;
    public boolean enabled = false;
    public float extraTemp1 = Float.MIN_VALUE;
    public float extraTemp2 = Float.MIN_VALUE;
    public float extraTemp3 = Float.MIN_VALUE;
    public float extraTemp4 = Float.MIN_VALUE;

    public abstract int mapFanSpeedCode(int i);

    public abstract int mapModeIndexFor(int i);

    public HeatPumpBase(int typeId) {
        super(typeId);
    }

    public float getIndoorTemp() {
        return this.indoorTemp;
    }

    public float[] getTempRangeFor(int i) {
        return getTempRange();
    }

    public float[] getTempRange() {
        return new float[]{this.minSetTemp, this.maxSetTemp};
    }

    /**
     * Codes 0 to 3 pass through unchanged and any other value gives -1. The default speedLevel of
     * 2 returns 2.
     */
    public static int toModeCode(int i) {
        if (i == 0) {
            return 0;
        }
        if (i == 1) {
            return 1;
        }
        return i == 2 ? 2 : i == 3 ? 3 : -1;
    }

    public int getSpeedLevel() {
        return toModeCode(this.speedLevel);
    }

    public int getWorkMode() {
        return mapWorkMode(this.fanSpeed);
    }

    /**
     * Only 1 maps to 1; 0 and every other value map to 0. isPowerOn is therefore true only while
     * fanSpeed is exactly 1.
     */
    public int mapWorkMode(int i) {
        if (i == 0) {
            return 0;
        }
        if (i == 1) {
            return 1;
        }
        return 0;
    }

    public int getFanSpeed() {
        return mapFanSpeedCode(this.fanSetting);
    }

    public String getModeNameFor(int i) {
        return "";
    }

    public int getModeIndex() {
        return mapModeIndexFor(this.modelType);
    }

    public int getModeLabelIndex(int i) {
        return ResourceMapper.getStatusIconRes(i);
    }

    public String getModeLabel(int i) {
        // The text is resolved with the application context, not a caller's context.
        return ResourceMapper.getFaultText(SmartLinkApplication.current(), i);
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isRunning() {
        return this.runFlag != 0;
    }

    public boolean isPowerOn() {
        return getWorkMode() == 1;
    }

    public void setTempValue(float temp) {
        this.setTemp = temp;
    }

    public void applySetTemp(CommandList.Command settings) {
        // HeatPumpTempBase overrides this to route progress by mode index instead of into setTemp.
        setTempValue(settings.progress);
    }

    @Override
    public void onValueChanged(int code, int value) {
        // The code argument is ignored. Every change overwrites fanSpeed, which drives isPowerOn.
        this.fanSpeed = value;
    }

    public float getTempFor(int mode, int commandId) {
        return getSetTemp();
    }

    public int getErrorCode() {
        return 0;
    }

    public float getSetTemp() {
        return this.setTemp;
    }
}
