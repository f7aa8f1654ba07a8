/*
 * Holds one sensor reading of gas, particle, humidity and temperature values and formats each one
 * as text, with or without a unit suffix. Every float reading starts at Float.MIN_VALUE and both
 * int limits start at Integer.MIN_VALUE. Each formatter returns an empty string while its field
 * still holds that marker.
 */
package app.heatpump;

public class SensorReading extends DeviceState {
    /**
     * Starts at 0, unlike the readings below, which the constructor sets to marker values.
     */
    public int indoorHumidityRaw = 0;
    public float ambientTemperature;
    public int co2Limit;
    public float co2Concentration;
    public float dewTemperature;
    public int humidityLimit;
    public float formaldehydeConcentration;
    public float particleLimit;
    public float pm10Concentration;
    public float pm1Concentration;
    public float pm25Concentration;
    public float pmAltConcentration;
    public int sensorType;
    public float relativeHumidity;
    public float tvocConcentration;

    public SensorReading(int deviceType) {
        super(deviceType);
        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so it works
        // only as an exact marker compared with ==.
        this.ambientTemperature = Float.MIN_VALUE;
        this.relativeHumidity = Float.MIN_VALUE;
        this.co2Concentration = Float.MIN_VALUE;
        this.tvocConcentration = Float.MIN_VALUE;
        this.pm10Concentration = Float.MIN_VALUE;
        this.pm25Concentration = Float.MIN_VALUE;
        this.formaldehydeConcentration = Float.MIN_VALUE;
        this.pm1Concentration = Float.MIN_VALUE;
        this.humidityLimit = Integer.MIN_VALUE;
        this.co2Limit = Integer.MIN_VALUE;
        this.dewTemperature = Float.MIN_VALUE;
        this.particleLimit = Float.MIN_VALUE;
        this.pmAltConcentration = Float.MIN_VALUE;
        // -1 stands for an unknown sensor type.
        this.sensorType = -1;
    }

    public String formatRelativeHumidity(boolean withUnit) {
        if (this.relativeHumidity == Float.MIN_VALUE) {
            return "";
        }
        // String.format uses the default locale, so the decimal separator may be a comma. For
        // example, 45.26 formats as 45.3, or 45.3% with the unit.
        return withUnit
                ? String.format("%.1f%%", this.relativeHumidity)
                : String.format("%.1f", this.relativeHumidity);
    }

    public String formatPm1(boolean withUnit) {
        if (this.pm1Concentration == Float.MIN_VALUE) {
            return "";
        }
        // Particle values round to whole numbers, half up: 12.5 gives 13, or 13ug/m3 with the
        // unit.
        return withUnit
                ? String.format("%.0fug/m3", this.pm1Concentration)
                : String.format("%.0f", this.pm1Concentration);
    }

    public String formatPm25(boolean withUnit) {
        if (this.pm25Concentration == Float.MIN_VALUE) {
            return "";
        }
        return withUnit
                ? String.format("%.0fug/m3", this.pm25Concentration)
                : String.format("%.0f", this.pm25Concentration);
    }

    public String formatPm10(boolean withUnit) {
        if (this.pm10Concentration == Float.MIN_VALUE) {
            return "";
        }
        return withUnit
                ? String.format("%.0fug/m3", this.pm10Concentration)
                : String.format("%.0f", this.pm10Concentration);
    }

    public String formatTvoc(boolean withUnit) {
        if (this.tvocConcentration == Float.MIN_VALUE) {
            return "";
        }
        // Keeps three decimals, so 0.0456 prints 0.046, followed by mg/m3 when withUnit is set.
        return withUnit
                ? String.format("%.3fmg/m3", this.tvocConcentration)
                : String.format("%.3f", this.tvocConcentration);
    }

    public String formatAmbientTemperature(boolean withUnit) {
        if (this.ambientTemperature == Float.MIN_VALUE) {
            return "";
        }
        // One decimal followed by a degree Celsius sign, so 21.04 prints 21.0°C.
        return withUnit
                ? String.format("%.1f\u00B0C", this.ambientTemperature)
                : String.format("%.1f", this.ambientTemperature);
    }

    public String formatParticles(boolean withUnit) {
        if (this.pmAltConcentration == Float.MIN_VALUE) {
            return "";
        }
        return withUnit
                ? String.format("%.0fug/m3", this.pmAltConcentration)
                : String.format("%.0f", this.pmAltConcentration);
    }

    public String formatDewTemperature(boolean withUnit) {
        if (this.dewTemperature == Float.MIN_VALUE) {
            return "";
        }
        return withUnit
                ? String.format("%.1f\u00B0C", this.dewTemperature)
                : String.format("%.1f", this.dewTemperature);
    }

    public float getCo2Ratio() {
        // Returns the marker unchanged when the value is unset, so callers can test it the same
        // way. Otherwise it divides by 10000, so 800 gives 0.08.
        if (this.co2Concentration == Float.MIN_VALUE) {
            return this.co2Concentration;
        }
        return this.co2Concentration / 10000.0f;
    }

    public String formatCo2(boolean withUnit) {
        if (this.co2Concentration == Float.MIN_VALUE) {
            return "";
        }
        // Whole ppm with half-up rounding, so 415.6 prints 416ppm.
        return withUnit
                ? String.format("%.0fppm", this.co2Concentration)
                : String.format("%.0f", this.co2Concentration);
    }

    public String formatFormaldehyde(boolean withUnit) {
        if (this.formaldehydeConcentration == Float.MIN_VALUE) {
            return "";
        }
        return withUnit
                ? String.format("%.3fmg/m3", this.formaldehydeConcentration)
                : String.format("%.3f", this.formaldehydeConcentration);
    }
}
