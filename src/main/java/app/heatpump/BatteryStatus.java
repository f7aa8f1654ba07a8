/*
 * Holds battery bits and flags, both -1 until set, under type code 33 by default; its display text
 * is always empty, so the readings produce no fault text.
 */
package app.heatpump;

public class BatteryStatus extends SensorReadings2 {
    private static final String[] faultNames = new String[]{"电池不缺电","电池缺点"};
    public int batteryBits = -1;
    public int batteryFlags = -1;

    public BatteryStatus() {
        this(33);
    }

    public BatteryStatus(int type) {
        super(type);
    }

    @Override
    public String getDisplayValue() {
        return "";
    }
}
