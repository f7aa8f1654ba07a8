/*
 * Noise sensor reading that keeps daytime, raw and current levels, and formats the daytime and
 * current levels to one decimal with an optional dB suffix.
 */
package app.heatpump;

public class NoiseReadings extends SensorReading
{

    public float noiseDaytime = Float.MIN_VALUE;        ////dB为单位
    public float noiseRaw = Float.MIN_VALUE;
    public float noiseLevel = Float.MIN_VALUE;              ////dB为单位



    public NoiseReadings()
    {
        super(79);
    }



    public String formatNoiseLevel(boolean withUnit)
    {
        String str = "";

        // Float.MIN_VALUE means no reading and gives "". With the unit, 45.26 gives "45.3dB", with
        // no space before the unit.
        if (noiseLevel != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.1fdB", noiseLevel) : String.format("%.1f", noiseLevel);
        }

        return str;
    }


    public String formatNoiseDaytime(boolean withUnit)
    {
        String str = "";

        if (noiseDaytime != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.1fdB", noiseDaytime) : String.format("%.1f", noiseDaytime);
        }

        return str;
    }







}
