/*
 * Base class for sensor readings on top of HeatPumpBase that sets a 5–45 set-point range and maps
 * fan and mode codes to display indices. Measured values start at Float.MIN_VALUE, meaning not
 * received. Each formatter except the indoor branch of formatDisplayTemperature returns "" unless
 * dataValid is true and the value has been set. formatDisplayTemperature uses level to choose
 * between the inherited indoor temperature and this reading's own temperature.
 */
package app.heatpump;

////环境传感器读数基类
public class SensorReadings extends HeatPumpBase {
    public int reading12 = 0;
    public int reading42 = 0;
    public int reading44 = 0;
    public int reading46 = 0;
    public int reading48 = 0;
    public int reading50 = 0;
    public int reading52 = 0;
    public int reading54 = 0;
    public int reading56 = 0;
    public int value10 = 0;
    public float value2 = Float.MIN_VALUE;
    public int value20 = 0;
    public int value4 = 0;
    public float value6 = Float.MIN_VALUE;
    public int value8 = 0;

    public int recordCode;
    public int stateCode;
    public int faultCode;
    public int alarmCode;

    public int levelCode;
    public int countCode;
    public int sampleCount;
    public int errorCount;
    public int level = 0;                                     ////大于0时显示室内温度
    public boolean dataValid = false;         ////数据是否有效
    public int unitMode = 2;
    public int zoneCode = 0;
    public int typeCode = 0;
    public int gradeCode = 0;


    public float temperature = Float.MIN_VALUE;     ////温度值
    public float humidity = Float.MIN_VALUE;           ////湿度值
    public float ppm = Float.MIN_VALUE;                     ////ppm为单位
    public float formaldehyde = Float.MIN_VALUE; ////mg/m3为单位
    public float pm25 = Float.MIN_VALUE;                  ////ug/m3为单位
    public float tvoc = Float.MIN_VALUE;                      ////mg/m3为单位
    public float particulate = Float.MIN_VALUE;
    public int rawValue2 = 0x80000000;
    public float waterLevel = Float.MIN_VALUE;



    public SensorReadings()
    {
        this(66);
    }

    public SensorReadings(int modelTypeA)
    {
        super(modelTypeA);

        // These are set after super, so they override any limits the base constructor applied.
        maxSetTemp = 45.0f;
        minSetTemp = 5.0f;
    }



    @Override
    public int mapFanSpeedCode(int fanCode)
    {
        // Codes 0–3 map to themselves; others, negatives included, give 0.
        int fanIndex = 0;

        switch(fanCode)
        {
            case 0:
                fanIndex = 0;
                break;
            case 1:
                fanIndex = 1;
                break;

            case 2:
                fanIndex = 2;
                break;
            case 3:
                fanIndex = 3;
                break;

        }

        return fanIndex;
    }

    @Override
    public int getFanSpeed()
    {
        // Maps the stored fanSetting field through mapFanSpeedCode, so a subclass that overrides
        // the mapper changes this result too.
        return mapFanSpeedCode(fanSetting);
    }



    @Override
    public int mapModeIndexFor (int modeCodeA)
    {
        // Codes 1–6 map to 1, 4, 3, 6, 5 and 11. Code 0 and unknown codes give 1, the same as code
        // 1.
        int idx=1;

        switch (modeCodeA)
        {

            case 1:
                idx=1;
                break;

            case 2:
                idx=4;
                break;

            case 3:
                idx=3;
                break;

            case 4:
                idx=6;
                break;

            case 5:
                idx=5;
                break;

            case 6:
                idx=11;
                break;

        }

        return idx;
    }

    @Override
    public int getModeIndex()
    {
        // Uses the modelType field as the code to map, so overriding mapModeIndexFor changes this
        // result as well.
        return mapModeIndexFor(modelType);
    }


    public float getPpmScaled()
    {
        // Divides by 10000 without checking dataValid or the unset marker; for example, 5000 gives
        // 0.5.
        return ppm / 10000f;
    }

    public String formatPpm(boolean withUnit)
    {
        String str = "";

        // Both conditions apply, so a stored value stays hidden while dataValid is false. %.0f
        // rounds, so 412.6 gives "413 ppm".
        if (dataValid && ppm != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.0f ppm", ppm) : String.format("%.0f", ppm);
        }

        return str;
    }

    public String formatTvoc(boolean withUnit)
    {
        String str = "";

        if (dataValid && tvoc != Float.MIN_VALUE)
        {
            // Three decimals, so 0.1234 gives "0.123 mg/m3".
            str = withUnit ? String.format("%.3f mg/m3", tvoc) : String.format("%.3f", tvoc);
        }

        return str;
    }

    public String formatHumidity(boolean withUnit)
    {
        String str = "";

        if (dataValid && humidity != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.1f %%", humidity) : String.format("%.1f", humidity);
        }

        return str;
    }

    public String formatPm25(boolean withUnit)
    {
        String str = "";

        if (dataValid && pm25 != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.0f ug/m3", pm25) : String.format("%.0f", pm25);
        }

        return str;
    }

    public String formatFormaldehyde(boolean withUnit)
    {
        String str = "";

        if (dataValid && formaldehyde != Float.MIN_VALUE)
        {
            str = withUnit ? String.format("%.3f mg/m3", formaldehyde) : String.format("%.3f", formaldehyde);
        }

        return str;
    }


    ////level大于0时显示室内温度，否则显示传感器温度
    public String formatDisplayTemperature(boolean withUnit)
    {
        String str = "";

        // This branch formats indoorTemp without checking dataValid; for example, level 1 with
        // indoorTemp 22.46 gives "22.5 °C". Level 0 or below uses the sensor's own temperature
        // instead.
        if (level > 0 )
        {
            if (indoorTemp == Float.MIN_VALUE)
            {
                str = "";
            }

            if (indoorTemp != Float.MIN_VALUE)
            {
                str = (withUnit) ? String.format("%.1f °C", indoorTemp) : String.format("%.1f", indoorTemp);
            }

        }
        else
        {
            str = formatWaterTemperature(withUnit);
        }


        return str;
    }

    public String formatWaterTemperature(boolean withUnit)
    {
        String str = "";

        // When dataValid is false the value is hidden even if temperature has been set.
        if (dataValid)
        {
            if (temperature != Float.MIN_VALUE)
            {
                str = (withUnit) ? String.format("%.1f °C", temperature) : String.format("%.1f", temperature);
            }
        }

        return str;
    }

}
