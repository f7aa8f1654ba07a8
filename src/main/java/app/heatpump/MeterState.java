/*
 * Holds a meter's flow, volume and energy readings, formats them to two decimals with unit
 * suffixes, and builds fault text from a 16-bit fault mask, skipping bit 13.
 */
package app.heatpump;

import app.util.ByteUtils;

public class MeterState extends IndexedDevice {
    /**
     * Indexed by bit position; only bits 1, 2 and 5 have non-empty names.
     */
    private static final String[] faultNames = new String[]{
            "",
            "温度故障",
            "流量故障",
            "",
            "",
            "电源故障",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };
    /**
     * -1 marks a reading not yet stored, and the formatters print it as-is.
     */
    public float flowRate = -1.0F;
    public float auxValue = -1.0F;
    public float volume = -1.0F;
    public float energy = -1.0F;
    public float energyTotal = -1.0F;
    public float baseValue = 0.0F;
    public float lastValue = 0.0F;
    public int faultBits = -1;
    public int statusBits = -1;
    public int baudRate = 9600;

    public MeterState() {
        super(26);
    }

    public String formatEnergy() {
        // String.format uses the default locale and rounds half-up, so 12.345 gives "12.35kwh" in
        // a dot-decimal locale.
        return String.format("%.2fkwh", energy);
    }

    @Override
    public String getDisplayValue() {
        StringBuilder builder = new StringBuilder();

        // bit 13 is skipped
        for(int i = 0; i < 16; ++i) {
            // Set bits add their name and a comma; for example bits 1 and 5 give faultNames[1] +
            // "," + faultNames[5] once the last comma is trimmed.
            if (i != 13 && ByteUtils.extractBit(this.faultBits, i) == 1) {
                builder.append(faultNames[i]);
                builder.append(",");
            }
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    public String formatFlow() {
        return String.format("%.2fm3/h", this.flowRate);
    }

    public String formatEnergyTotal() {
        return String.format("%.2fkwh", this.energyTotal);
    }

    public String formatVolume() {
        return String.format("%.2fm3", this.volume);
    }
}
