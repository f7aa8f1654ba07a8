/*
 * Holds one meter's electrical readings and formats voltage, current, power and energy as text
 * with fixed decimals and unit suffixes.
 */
package app.heatpump;

public class ElectricalReadings extends IndexedDevice {
    public int baudRate = 9600;
    public float frequency = Float.MIN_VALUE;

    public float activePower;
    public float current;
    public float currentAux;
    public float energy;
    public float powerAux;
    public int phaseCount;
    public int phaseType;
    public float powerFactor;
    public float voltage;
    public float voltageAux;
    /** On (1) / off (0) of a switched meter (a cloud smart plug); -1 unknown. */
    public int systemSwitchStatus = -1;

    /**
     * Every float reading starts at Float.MIN_VALUE, the smallest positive float. A reading
     * formatted before it is set therefore prints as zero, for example "0.000A" from
     * getCurrentText.
     */
    public ElectricalReadings(int typeId) {
        super(typeId);
        this.powerFactor = Float.MIN_VALUE;
        this.activePower = Float.MIN_VALUE;
        this.energy = Float.MIN_VALUE;
        this.voltage = Float.MIN_VALUE;
        this.current = Float.MIN_VALUE;
        this.currentAux = Float.MIN_VALUE;
        this.phaseCount = 0;
        this.phaseType = -1;
        this.voltageAux = Float.MIN_VALUE;
        this.powerAux = Float.MIN_VALUE;
    }

    public static String formatCurrent(float value) {
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.3fA", Float.valueOf(value));
    }

    public float getCurrent() {
        return this.current;
    }

    public String getVoltageText() {
        return formatVoltage(getVoltage());
    }

    public float getVoltage() {
        return this.voltage;
    }

    public static String formatVoltage(float value) {
        return String.format("%.1fV", Float.valueOf(value));
    }

    public String getPowerText() {
        // Four decimals are kept, so an activePower of 1.23456 prints "1.2346kW".
        return String.format("%.4fkW", Float.valueOf(this.activePower));
    }

    public String getEnergyText() {
        // Two decimals are kept, so an energy of 3.5 prints "3.50kWh".
        return String.format("%.2fkWh", Float.valueOf(this.energy));
    }

    public String getCurrentText() {
        return formatCurrent(getCurrent());
    }
}
