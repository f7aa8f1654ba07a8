/*
 * Filter device state decoded from the single filterFlags bit field: bit 6 reports support, bits
 * 3–4 a flush flag, and bits 0–2 an error code chosen by priority. The constructor fixes the
 * set-point range at 16–35 with 26 as the starting value. The two mappers translate device fan and
 * mode codes into display indices and return -1 for any code they do not know.
 */
package app.heatpump;

public class FilterStatus extends HeatPumpBase
{
    public boolean dataFlag = false;
    public int value0 = 0;
    public int value10 = 0;
    public int value14 = 0;
    public int value8 = 0;


    public int filterFlags = 0;
    public int filterCode = 0;


    public int filterState = -1;



    public FilterStatus()
    {
        super(71);

        modelType = 0;
        fanSetting = 0;

        // These are set after super, so they override any limits the base constructor applied.
        maxSetTemp = 35.0f;
        minSetTemp = 16.0f;
        setTemp = 26.0f;


    }


    /**
     * Codes 0–3 map to themselves; any other code returns -1 rather than a default index.
     */
    @Override
    public int mapFanSpeedCode(int fanCode)
    {
        int fanidx = -1;

        switch(fanCode)
        {

            case 3:
                fanidx = 3;
                break;

            case 2:
                fanidx = 2;
                break;

            case 1:
                fanidx = 1;
                break;


            case 0:
                fanidx = 0;
                break;

        }

        return fanidx;
    }


    /**
     * Codes 0–4 map to 1, 4, 3, 5 and 6 in that order; unknown codes give -1.
     */
    @Override
    public int mapModeIndexFor(int modeCodeA)
    {
        int modeidx = -1;


        switch(modeCodeA)
        {

            case 4:
                modeidx = 6;
                break;

            case 3:
                modeidx = 5;
                break;

            case 2:
                modeidx = 3;
                break;


            case 1:
                modeidx = 4;
                break;

            case 0:
                modeidx = 1;
                break;

        }

        return modeidx;
    }

    @Override
    public boolean isSupported()
    {

        boolean isSupport = false;

        ////标志位6
        byte init = (byte)((filterFlags & 0x40) >> 6);

        // Masking with 0x40 and shifting by 6 leaves 0 or 1; for example, filterFlags 0x41 gives
        // 1, so support is reported.
        if (init > 0)
        {
            isSupport = true;
        }


        return isSupport;
    }



    ////标志位3和位4
    public boolean hasFlushFlag()
    {
        // Mask 0x18 keeps bits 3 and 4, so the shifted value is 0–3 and either bit alone sets the
        // flag; for example, 0x10 gives 2.
        byte valFil = (byte)((filterFlags & 0x18) >> 3);
        return (valFil > 0);
    }



    @Override
    public int getErrorCode()
    {


        byte val0 = DeviceState.extractBit(filterFlags, 0);


        byte val1 = DeviceState.extractBit(filterFlags, 1);


        byte val2 = DeviceState.extractBit(filterFlags, 2);


        // Bit 0 outranks bit 1, which outranks bit 2: flags 0x05 yield 3, 0x06 yield 2, and no low
        // bit set yields 0.
        int errorcode = 0;


        if (val0 == 1)
        {
            errorcode = 3;
        }
        else if (val1 == 1)
        {
            errorcode = 2;
        }
        else if (val2 == 1)
        {

            errorcode = 1;

        }

        return errorcode;


    }


}
