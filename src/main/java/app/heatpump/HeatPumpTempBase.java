/*
 * Adds entry and leave water temperatures and two pairs of set temperatures to HeatPumpBase. Reads
 * and writes are routed by a mode index that subclasses derive from modelType via mapModeIndexFor.
 * Index 1 selects the plain field and 4, 5 or 6 the "Other" field. usesElectricHeat chooses the
 * cooling pair when true and the heating pair when false.
 */
package app.heatpump;

import app.device.command.CommandList;

public abstract class HeatPumpTempBase extends HeatPumpBase {

    public float coolingTemp;
    public float coolingTempOther;
    public float entryWaterTemp;
    public int heatingMode;
    public float heatingTemp;
    public float heatingTempOther;
    public float leaveWaterTemp;

    /**
     * Each subclass supplies these limits. getTempRangeFor and getTempLimitsFor return them for
     * every mode.
     */
    public abstract float[] getTempLimits();

    public HeatPumpTempBase(int typeId) {
        super(typeId);
        this.heatingMode = 0;
        this.entryWaterTemp = Float.MIN_VALUE;
        this.leaveWaterTemp = Float.MIN_VALUE;
        this.coolingTemp = Float.MIN_VALUE;
        this.coolingTempOther = Float.MIN_VALUE;
        this.heatingTemp = Float.MIN_VALUE;
        this.heatingTempOther = Float.MIN_VALUE;
    }

    @Override
    public float[] getTempRangeFor(int mode) {
        return getTempLimitsFor(mode);
    }

    @Override
    public void applySetTemp(CommandList.Command settings) {
        // Sends a command's progress through the mode-index routing instead of into
        // HeatPumpBase.setTemp.
        applySetting(settings);
    }

    public float getHeatingTemp(int modeIndex) {
        if (modeIndex == 1) {
            return this.heatingTemp;
        }
        if (modeIndex == 4 || modeIndex == 6 || modeIndex == 5) {
            return this.heatingTempOther;
        }
        // Any other index, such as 0 or 2, reads as 0.
        return 0.0f;
    }

    public float getEntryWaterTemp() {
        return this.entryWaterTemp;
    }

    public float getCurrentSetTemp() {
        return getSetTempFor(mapModeIndexFor(this.modelType));
    }

    public float getSetTempFor(int modeIndex) {
        // Example: with usesElectricHeat true and index 4, this returns coolingTempOther.
        if (usesElectricHeat()) {
            return getCoolingTemp(modeIndex);
        }
        return getHeatingTemp(modeIndex);
    }

    public float[] getTempLimitsFor(int modeIndex) {
        return getTempLimits();
    }

    public float getCoolingTemp(int modeIndex) {
        if (modeIndex == 1) {
            return this.coolingTemp;
        }
        if (modeIndex == 4 || modeIndex == 6 || modeIndex == 5) {
            return this.coolingTempOther;
        }
        return 0.0f;
    }

    public float getLeaveWaterTemp() {
        return this.leaveWaterTemp;
    }

    public boolean usesElectricHeat() {
        return true;
    }

    public boolean isHeating() {
        return this.heatingMode == 1;
    }

    public void setHeatingTemp(int modeIndex, float value) {
        // Writes for indexes other than 1, 4, 5 and 6 are dropped without notice.
        if (modeIndex == 1) {
            this.heatingTemp = value;
        } else if (modeIndex == 4 || modeIndex == 6 || modeIndex == 5) {
            this.heatingTempOther = value;
        }
    }

    public void setSetTemp(float value) {
        setTempFor(mapModeIndexFor(this.modelType), value);
    }

    public void setTempFor(int modeIndex, float value) {
        if (usesElectricHeat()) {
            setCoolingTemp(modeIndex, value);
        } else {
            setHeatingTemp(modeIndex, value);
        }
    }

    public void applySetting(CommandList.Command settings) {
        // Example: a HeatPumpStatus2 with modelType 2 maps to index 4 and, with usesElectricHeat
        // false, stores the progress in heatingTempOther.
        setTempFor(mapModeIndexFor(this.modelType), settings.progress);
    }

    public void setCoolingTemp(int modeIndex, float value) {
        // Applies the same index rule as setHeatingTemp, to the cooling pair.
        if (modeIndex == 1) {
            this.coolingTemp = value;
        } else if (modeIndex == 4 || modeIndex == 6 || modeIndex == 5) {
            this.coolingTempOther = value;
        }
    }
}
