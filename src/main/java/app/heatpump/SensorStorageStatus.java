/*
 * Configures a HeatPumpBase, passing 17 to its constructor, with fixed defaults: model type 2 and
 * a set range of 10 to 32. It remaps fan speed and mode codes, always reports itself unsupported,
 * and turns errorCode into a fixed message.
 */
package app.heatpump;

public class SensorStorageStatus extends HeatPumpBase {
    public int state = 0;

    public int errorCode = 0;

    public SensorStorageStatus() {
        super(17);
        modelType = 2;
        fanSetting = 0;
        maxSetTemp = 32.0f;
        minSetTemp = 10.0f;
        defaultMode = 2;
        speedLevel = 2;
    }

    @Override
    public int mapFanSpeedCode(int fsCode) {
        // Maps codes 0, 1 and 2 up by one, to 1, 2 and 3, and maps 3 to 0. Any other code gives
        // -1.
        switch (fsCode) {
            case 2:
                return 3;
            case 1:
                return 2;
            case 0:
                return 1;
            case 3:
                return 0;
        }
        return -1;
    }

    @Override
    public int mapModeIndexFor(int mode) {
        switch (mode) {
            case 0:
                return 3;
            case 1:
                return 4;
            case 2:
                return 1;
        }
        return -1;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    public boolean isStateActive() {
        return state == 1;
    }

    @Override
    public String getDisplayValue() {
        // Code 3 gives the combined sensor-and-storage message. Codes outside 1 to 3, including
        // the default 0, give "".
        switch (errorCode) {
            case 1:
                return "传感器错误";
            case 2:
                return "存储器错误";
            case 3:
                return "传感器和存储器错误";
        }
        return "";
    }

}
