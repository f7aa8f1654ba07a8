/*
 * Water quality reading holding iron, lead, nitrate, hardness and temperature values, each
 * Float.MIN_VALUE until received. The formatters give two decimals, or none for hardness, with the
 * unit directly after the number, and return "" while a value is unset. isQualityGood judges the
 * sample from iron, lead and, when present, hardness.
 */
package app.heatpump;

public class WaterQualityReadings extends SensorReading
{

    public float ironContent = Float.MIN_VALUE;    ////铁含量(mg/L为单位)
    public float leadContent = Float.MIN_VALUE;     ////铅含量(mg/L为单位)
    public float nitrateContent = Float.MIN_VALUE;
    public float hardness = Float.MIN_VALUE;         ////硬度(mg/L为单位)
    public float waterTemp = Float.MIN_VALUE;      ////水温(°C为单位)


    public WaterQualityReadings()
    {
        super(78);
    }



    public String formatLead(boolean withUnit)
    {
        String str = "";

        if (leadContent != Float.MIN_VALUE)
        {
            // There is no space before the unit, so 0.054 gives "0.05mg/L".
            str = withUnit ? String.format("%.2fmg/L", leadContent) : String.format("%.2f", leadContent);
        }

        return str;
    }


    public String formatHardness(boolean withUnit)
    {
        String str = "";

        if (hardness != Float.MIN_VALUE)
        {
            // Hardness is rounded to a whole number, so 245.7 gives "246mg/L".
            str = withUnit ? String.format("%.0fmg/L", hardness) : String.format("%.0f", hardness);
        }

        return str;
    }


    public String formatIron(boolean withUnit)
    {
        String str = "";

        if (ironContent != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.2fmg/L", ironContent) : String.format("%.2f", ironContent);
        }

        return str;
    }


    public String formatWaterTemp(boolean withUnit)
    {
        String str = "";

        if (waterTemp != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.2f°C", waterTemp) : String.format("%.2f", waterTemp);
        }

        return str;
    }

    ////铁<5、铅<3、硬度<1000时合格；没有硬度值时只看铁和铅
    public boolean isQualityGood()
    {
        boolean isGood = false;

        // Example: iron 2.0, lead 1.0 and hardness 1200 fail on hardness, but the same sample
        // passes when hardness is unset. If iron or lead is unset the result stays false.
        if (ironContent != Float.MIN_VALUE && leadContent != Float.MIN_VALUE && hardness != Float.MIN_VALUE)
        {
            isGood = (ironContent < 5.0 && leadContent < 3.0 && hardness < 1000f);
        }
        else if (ironContent != Float.MIN_VALUE && leadContent != Float.MIN_VALUE)
        {
            isGood = (ironContent < 5.0 && leadContent < 3.0);
        }


        return isGood;
    }

}
