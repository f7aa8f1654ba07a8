/*
 * Minimal heat pump state whose mode comes from a raw value of 0 or 65280, with fixed answers for
 * fan speed, fan code and setpoint.
 */
package app.heatpump;

public class SimpleState extends HeatPumpTempBase {
    public SimpleState() {
        super(13);
        this.modelType = 0;
    }

    @Override
    public int getFanSpeed() {
        return -1;
    }

    @Override
    public int mapFanSpeedCode(int code) {
        return 0;
    }

    @Override
    public float getSetTempFor(int v) {
        return 7.0f;
    }

    @Override
    public int mapWorkMode(int number) {
        if (number == 0) {
            return 0;
        }
        if (number == 65280) {
            return 1;
        }
        return 0;
    }

    /**
     * Unlike mapWorkMode, unknown values give -1 here rather than 0.
     */
    @Override
    public int mapModeIndexFor(int index) {
        if (index == 0) {
            return 1;
        }
        return index == 65280 ? 4 : -1;
    }

    /**
     * Returns only two elements, a 5 to 55 range.
     */
    @Override
    public float[] getTempLimits() {
        return new float[]{5.0f, 55.0f};
    }
}
