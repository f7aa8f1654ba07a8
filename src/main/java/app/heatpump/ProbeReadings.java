/*
 * Probe reading holding water and composition values plus electrical ones, each starting at
 * Float.MIN_VALUE to mean not yet received. The format methods turn a value into one-decimal text,
 * or "" while it is unset, and target, setpoint, current and power share formatReading. A status
 * index chooses a label from a string array loaded on first use, and a mode code maps to a display
 * index.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

////探针读数类
public class ProbeReadings extends SensorReading implements ValueListener
{

    public int selectedCode = 0;
    public int modeCode = 0;
    /**
     * Index into the value_sta string array; index 0 is treated as having nothing to show.
     */
    public int typeIndex = 0;



    public float waterTemp = Float.MIN_VALUE;   ////水温(°C为单位)
    public float humidity = Float.MIN_VALUE;       ////湿度(%为单位)
    public float dryMatter = Float.MIN_VALUE;     ////干物质(g/kg为单位)
    public float saltDensity = Float.MIN_VALUE; ////盐度(g/kg为单位)
    public float concentration = Float.MIN_VALUE;
    public float target = Float.MIN_VALUE;
    public float setpoint = Float.MIN_VALUE;
    public float current = Float.MIN_VALUE;
    public float power = Float.MIN_VALUE;
    public float primaryFlow = Float.MIN_VALUE;
    public float secondaryFlow = Float.MIN_VALUE;

    /**
     * Loaded lazily by getDisplayValue and then kept for this instance.
     */
    private String[] statusNames = null;




    public ProbeReadings()
    {
        super(69);
    }



    public String formatTarget(boolean withUnit)
    {
        // Target and setpoint pass no unit, so withUnit makes no difference for them.
        return formatReading(target, withUnit, "");
    }

    public String formatSetpoint(boolean withUnit)
    {
        return formatReading(setpoint, withUnit, "");
    }

    public String formatCurrent(boolean withUnit)
    {
        return formatReading(current, withUnit, " A");
    }

    public String formatPower(boolean withUnit)
    {
        return formatReading(power, withUnit, " W");
    }

    /**
     * Shared by the four electrical formatters, which append the unit after the number; for
     * example, power 1234.56 with the unit gives "1234.6 W". String.format uses the default
     * locale, so the decimal separator can differ.
     */
    private static String formatReading(float value, boolean withUnit, String unit)
    {
        if (value == Float.MIN_VALUE)
        {
            return "";
        }
        return withUnit ? String.format("%.1f", value) + unit : String.format("%.1f", value);
    }

    public String formatHumidity (boolean withUnit)
    {
        String str = "";

        if (humidity != Float.MIN_VALUE)
        {
            // %% prints a literal percent sign, so 55 gives "55.0 %".
            str = withUnit ? String.format("%.1f %%", humidity) : String.format("%.1f", humidity);
        }

        return str;
    }


    public String formatWaterTemp(boolean withUnit)
    {
        String str = "";

        if (waterTemp != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.1f °C", waterTemp) : String.format("%.1f", waterTemp);
        }

        return str;
    }


    public String formatSaltDensity(boolean withUnit)
    {
        String str = "";

        if (saltDensity != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.1f g/kg", saltDensity) : String.format("%.1f", saltDensity);
        }

        return str;
    }

    public String formatDryMatter(boolean withUnit)
    {
        String str = "";

        if (dryMatter != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.1f g/kg", dryMatter) : String.format("%.1f", dryMatter);
        }

        return str;
    }

    public int resolveMode()
    {
        // Maps the stored modeCode field rather than a code passed in.
        return mapModeCode(modeCode);
    }

    public int mapModeCode(int typeCodeA)
    {
        // Codes 1 and 2 give 7 and 12; code 0 and every unknown code give 13.
        int modeIndex = 13;

        switch(typeCodeA)
        {
            case 0:
                modeIndex = 13;
                break;

            case 1:
                modeIndex = 7;
                break;

            case 2:
                modeIndex = 12;
                break;



        }

        return modeIndex;
    }

    @Override
    public void onValueChanged(int key, int value)
    {
        // The key is ignored; only the latest value is kept.
        selectedCode = value;
    }



    @Override
    public String getDisplayValue()
    {
        if (statusNames == null) {
            // getResources2 is called only on the first call for each instance.
            statusNames = getResources2().getStringArray(R.array.value_sta);
        }

        // A typeIndex outside the loaded array returns "" instead of throwing.
        if (typeIndex >= statusNames.length || typeIndex < 0) {
            return "";
        }

        return statusNames[typeIndex];
    }


    /**
     * Index 0 never counts as content, even though getDisplayValue would still return its label.
     */
    @Override
    public boolean hasDisplayContent()
    {
        //// 如果 typeIndex > 0，返回 true，否则返回 false
        return typeIndex > 0;
    }




}
