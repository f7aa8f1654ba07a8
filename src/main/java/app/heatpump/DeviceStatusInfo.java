/*
 * Holds a heat pump's status for display: switch and fan state, an outlet target temperature and
 * five 8-bit fault flag groups. loadItems builds the name/value rows shown to the user, taking
 * power, mode, fan speed and water temperatures from inherited getters and the fault text from
 * getDisplayValue. getDisplayValue and loadItems call loadStrings first, which fills five static
 * name arrays on first use that every instance then shares. The value stored by setSetTemp is what
 * getSetTempFor reports, whatever mode code is asked for.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.content.Context;
import android.text.TextUtils;

import app.device.command.ItemLoader;
import app.device.command.NameValuePair;
import app.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatusInfo extends HeatPumpTempBase implements ItemLoader
{
    /**
     * Static and filled once by loadStrings, so all instances share them. Each is indexed by bit
     * position 0–7, so it needs an entry for every bit a device may set.
     */
    public static String[] modeNames;
    public static String[] windNames;
    public static String[] tempNames;
    public static String[] levelNames;
    public static String[] faultNames;

    /**
     * Holds the last whole value passed to onValueChanged.
     */
    public int switchCode = 0;
    public int sourceCode = -1;
    public int outletCode = -1;
    /**
     * These five flag words feed getDisplayValue, which names only the lowest set bit among bits
     * 0–7 of each. hasDisplayContent tests them with > 0, so a value with bit 31 set counts as no
     * fault.
     */
    public int modeFlags = 0;    ////模式标志
    public int windFlags = 0;    ////风速标志
    public int tempFlags = 0;     ////温度标志
    public int levelFlags = 0;    ////水位标志
    public int faultFlags = 0;    ////故障标志

    /**
     * Returned by getSetTempFor for any mode code and written by setSetTemp.
     */
    public float outletTargetTemp = 0;  ////出水设定温度


    public DeviceStatusInfo()
    {
        super(80);

        modelType = 0;
    }



    ////首次使用时加载故障名称
    private void loadStrings()
    {
        // Only modeNames is tested, so the five arrays are treated as loaded together. They stay
        // set afterwards, since nothing here clears them.
        if (modeNames == null)
        {
            modeNames = DeviceState.getStringArray2(R.array.fault_msg_mode);
            windNames = DeviceState.getStringArray2(R.array.fault_msg_wind);
            tempNames = DeviceState.getStringArray2(R.array.value_tem3);
            levelNames = DeviceState.getStringArray2(R.array.fault_msg_water);
            faultNames = DeviceState.getStringArray2(R.array.fault_msg_normal);
        }


    }



    /**
     * Fan codes 1–3 map to themselves; anything else, negatives included, becomes 0.
     */
    @Override
    public int mapFanSpeedCode(int fanCode)
    {
        int fanIndex = 0;

        switch(fanCode)
        {
            case 3:
                fanIndex = 3;
                break;
            case 2:
                fanIndex = 2;
                break;
            case 1:
                fanIndex = 1;
                break;
            default:
                fanIndex = 0;
        }

        return fanIndex;
    }


    /**
     * Mode codes 0, 1 and 2 map to display indices 1, 4 and 6. Unknown codes fall back to 1, the
     * same as code 0.
     */
    @Override
    public int mapModeIndexFor(int modeCodeA)
    {
        int idx = 1;

        switch (modeCodeA)
        {
            case 0:
                idx = 1;
                break;
            case 1:
                idx = 4;
                break;
            case 2:
                idx = 6;
                break;
            default:
                idx = 1;
        }

        return idx;
    }


    ////出水设定温度
    @Override
    public float getSetTempFor(int modelCodeA)
    {
        // The mode code is ignored; there is one outlet target whatever mode is asked about.
        return outletTargetTemp;
    }

    /**
     * Returns {min, max, default}: a fixed 7 and 60, with the default read from
     * ResourceMapper.defaultTemperature at call time, so 24 becomes 24.0f unless that static is
     * changed.
     */
    @Override
    public float[] getTempLimits()
    {
        float min = 7.0f;
        float max = 60.0f;
        float defaultTemp = ResourceMapper.defaultTemperature;

        return new float[] { min, max, defaultTemp };
    }








    ////返回显示用的名称-数值列表
    @Override
    public List<NameValuePair> loadItems(Context context)
    {
        loadStrings();

        // This is capacity only. Exactly eight rows are added, because the fault row is added on
        // both branches below.
        final int n = 10;

        List<NameValuePair> list = new ArrayList<>(n);


        String res = (isPowerOn()) ? "开启" : "关闭";

        String name = "系统状态";
        list.add(new NameValuePair(name,res));


        int modeFlagA = getModeIndex();


        // The mode index is looked up through ResourceMapper.getFaultText, which yields "" for
        // indices it has no text for.
        res = ResourceMapper.getFaultText(context, modeFlagA);
        name = "模式";
        list.add(new NameValuePair(name,res));


        // getModeText treats a negative speed as 0 and indexes textResIds directly, so the speed
        // must stay below its length of 9.
        res = ResourceMapper.getModeText(context, getFanSpeed());
        name = "风速";
        list.add(new NameValuePair(name,res));


        res = DeviceState.formatTemperature(outletTargetTemp);
        name = "进出水设定温度";
        list.add(new NameValuePair(name,res));


        res = DeviceState.formatTemperature(getEntryWaterTemp()); name = "进水温度"; list.add(new NameValuePair(name,res));
        res = DeviceState.formatTemperature(getLeaveWaterTemp()); name = "出水温度"; list.add(new NameValuePair(name,res));

        // The pump row reflects isHeating rather than a separate pump field.
        res = (isHeating()) ? "启用" : "禁用";
        name = "水泵模式";
        list.add(new NameValuePair(name,res));

        // An empty result means no flag group has a set bit in 0–7. The row then carries
        // DeviceState's default text, so the list always has the same length.
        res = getDisplayValue();

        if (!TextUtils.isEmpty(res))
        {
            name = "故障";
            list.add(new NameValuePair(name,res));
        }
        else
        {
            res = DeviceState.getDefaultText();
            list.add(new NameValuePair("故障",res));
        }

        return list;
    }



    @Override
    public void onValueChanged(int key, int value)
    {
        // The key is ignored. The whole value is kept in switchCode, and only its bit 0 drives
        // fanSpeed, so fanSpeed ends up 0 or 1.
        switchCode = value;

        //// 取位0
        fanSpeed = ByteUtils.extractBit(value, 0);
    }




    @Override
    public void setSetTemp(float tempA)
    {
        this.outletTargetTemp = tempA;
    }



    ////每组标志只取第一个置位的故障名称，以逗号分隔
    @Override
    public String getDisplayValue()
    {
        // Needed here as well, because getDisplayValue can be called without going through
        // loadItems.
        loadStrings();

        String str = "";

        // Returns "" early when all five flags are zero or negative.
        if (!hasDisplayContent())
        {
            return str;
        }

        int i = 0;
        StringBuilder sb = new StringBuilder();


        // Example: modeFlags 0x06 has bits 1 and 2 set. The loop stops at bit 1, so only
        // modeNames[1] is appended, followed by a comma.
        for (i = 0; i < 8; i++)
        {
            int val = ByteUtils.extractBit(modeFlags, i);

            if (val == 1)
            {
                sb.append(modeNames[i]);
                sb.append(",");

                break;
            }
        }

        for (i = 0; i < 8; i++)
        {
            int val = ByteUtils.extractBit(windFlags, i);

            if (val == 1)
            {
                sb.append(windNames[i]);
                sb.append(",");

                break;
            }
        }

        for (i = 0; i < 8; i++)
        {
            int val = ByteUtils.extractBit(tempFlags, i);

            if (val == 1)
            {
                sb.append(tempNames[i]);
                sb.append(",");

                break;
            }
        }


        for (i = 0; i < 8; i++)
        {
            int val = ByteUtils.extractBit(levelFlags, i);

            if (val == 1)
            {
                sb.append(levelNames[i]);
                sb.append(",");

                break;
            }
        }


        for (i = 0; i < 8; i++)
        {
            int val = ByteUtils.extractBit(faultFlags, i);

            if (val == 1)
            {
                sb.append(faultNames[i]);
                sb.append(",");

                break;
            }
        }

        // Every appended name is followed by a comma, so only the final one is dropped. With
        // modeFlags 0x06 and faultFlags 0x01 the result is modeNames[1] + "," + faultNames[0].
        int position = sb.length() - 1;

        // position is -1 when no group had a set bit in 0–7; for example, modeFlags 0x100 passes
        // hasDisplayContent but gives "".
        if (position >= 0)
        {
            char ch = sb.charAt(position);

            if (ch == ',')
            {
                sb.deleteCharAt(position);
            }
        }


        str = sb.toString();

        return str;
    }








    ////任一标志非零即有故障
    @Override
    public boolean hasDisplayContent()
    {
        return (modeFlags > 0||windFlags > 0|| tempFlags > 0|| levelFlags > 0|| faultFlags > 0);
    }











}
