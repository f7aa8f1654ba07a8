/*
 * Heat pump state that turns compressor, heater, valve and fault fields into labelled rows for
 * display through loadItems, and maps raw work mode, fan speed and run mode codes to indices.
 * Temperature limits depend on the current mode index, the set temperature read back is always the
 * leaving water temperature, and setting a temperature throws. getDisplayValue turns faultCode
 * into a fault string resource, or an empty string for codes without one.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.device.command.ItemLoader;
import app.device.command.NameValuePair;

public class HeatPumpState extends HeatPumpTempBase implements ItemLoader {
    public String echoedValue = "";

    public int compressorOne = 0;

    public int compressorTwo = 0;

    public int heaterOne = 0;

    public int heaterTwo = 0;

    public int waterValve = 0;
    public int statusX = 0;
    public int statusY = 0;
    /**
     * Starts at -1, which matches no case in getDisplayValue and so shows no fault.
     */
    public int faultCode = -1;

    public HeatPumpState() {
        // Uses valueId 3, model type 3, default mode 1 and speed level 1.
        super(3);
        this.modelType = 3;
        this.defaultMode = 1;

        this.speedLevel = 1;
    }

    @Override
    public int mapWorkMode(int actualWorkmode) {
        // Raw 1 gives 0, raw 2 gives 1, and anything else gives 0.
        if(actualWorkmode == 0x01){
            return 0;
        } else if(actualWorkmode == 0x02){
            return 1;
        }
        return 0;
    }

    @Override
    public int mapFanSpeedCode(int actualFanSpeed) {
        // Speeds 1 to 3 pass through unchanged; any other value gives -1.
        if(actualFanSpeed == 0x01){
            return 1;
        } else if(actualFanSpeed == 0x02){
            return 2;
        } else if(actualFanSpeed == 0x03){
            return 3;
        }
        return -1;
    }

    @Override
    public int mapModeIndexFor(int runMode) {
        // Only run modes 0 and 3 map to an index (1 and 4), matching the two cases in
        // getTempLimits; all others give -1.
        if (runMode == 0)
            return 1;
        if (runMode == 3)
            return 4;
        return -1;
    }

    @Override
    public float getSetTempFor(int runMode) {
        // Ignores runMode and returns leaveWaterTemp for every mode.
        return this.leaveWaterTemp;
    }


    @Override
    public float[] getTempLimits() {
        // Each array holds the minimum, the maximum and the default set temperature. Mode index 1
        // gives 5 to 25 with default 7; mode index 4 gives 30 to 50 with default 30.
        int nMode = getModeIndex();
        switch (nMode) {
            case 1:
                return new float[] { 5f, 25f, 7f };
            case 4:
                return new float[] { 30f, 50f, 30f };
            default:
                // Any other index, including -1 for an unmapped run mode, gets 5 to 30 with the
                // shared default temperature.
                return new float[] { 5f, 30f, ResourceMapper.defaultTemperature };
        }
    }

    @Override
    public List<NameValuePair> loadItems(Context context) {

        // Thirteen rows are added, so the list grows past its initial capacity of 10.
        List<NameValuePair> items = new ArrayList<NameValuePair>(10);
       String powerDesc = isPowerOn() ? "开启" : "关闭";


        items.add(new NameValuePair("系统状态", powerDesc));

        int nMode = getModeIndex();
        // The mode index is passed to getFaultText and the fan speed to getModeText to get their
        // row texts.
        String modeDesc = ResourceMapper.getFaultText(context, nMode);
        items.add(new NameValuePair("模式", modeDesc));

        int fanSpeed = getFanSpeed();
        String fsDesc = ResourceMapper.getModeText(context, fanSpeed);
        items.add(new NameValuePair("风速", fsDesc));

        String fc1Desc = compressorOne == 0 ? "停止" : "运行";
        items.add(new NameValuePair("压缩机1", fc1Desc));

        String fc2Desc = compressorTwo == 0 ? "停止" : "运行";
        items.add(new NameValuePair("压缩机2", fc2Desc));

        String fc3Desc = heaterOne == 0 ? "关闭" : "开启";
        items.add(new NameValuePair("电加热1", fc3Desc));


        String fc4Desc = heaterTwo == 0 ? "关闭" : "开启";
        items.add(new NameValuePair("电加热2", fc4Desc));


        // Both valve rows come from waterValve: 0 marks the first row on and the second off, 1 the
        // reverse, and any other value marks both off.
        String fc5Desc = waterValve == 0 ? "开启":  "关闭";
        items.add(new NameValuePair("进水", fc5Desc));


        String fc6Desc = waterValve == 1 ? "开启":  "关闭";
        items.add(new NameValuePair("出水", fc6Desc));

        // The pump row reflects isHeating(), not a separate field.
        String fc7Desc = isHeating() ?  "开启" :  "关闭";
        items.add(new NameValuePair("泵", fc7Desc));


        // One decimal place in the default locale, so 45f shows as "45.0°C".
        String fc8Desc = String.format("%.1f°C", this.entryWaterTemp);
        items.add(new NameValuePair("进水温度", fc8Desc));

        String fc9Desc = String.format("%.1f°C", this.leaveWaterTemp);
        items.add(new NameValuePair("出水温度", fc9Desc));

        StringBuilder sb = new StringBuilder();
        // Falls back to the default text when no fault text exists, for example while faultCode is
        // -1.
        String displaySetting = getDisplayValue();
        if(displaySetting.length()>0){
            sb.append(displaySetting);
        } else {
            sb.append(DeviceState.getDefaultText());
        }
        items.add(new NameValuePair(DeviceState.getString2(R.string.fault_desc),sb.toString()));
        return items;
    }
    @Override
    public void setTempFor(int modeIndex, float v) {
        // Always throws, so callers must not use this to change the set temperature of this state.
        throw new RuntimeException("Not Support setHostSetTemp()");
    }

    @Override
    public String getDisplayValue() {
        // 0x20 to 0x2D map in order to usr_fault_code_001 through 014, so 0x25 gives 006. The
        // remaining cases are single codes mapped to 015 through 029. Any other value, including
        // the initial -1, gives an empty string.
        switch (faultCode) {
            case 0x20:
                return DeviceState.getString2(R.string.usr_fault_code_001);
            case 0x21:
                return DeviceState.getString2(R.string.usr_fault_code_002);
            case 0x22:
                return DeviceState.getString2(R.string.usr_fault_code_003);
            case 0x23:
                return DeviceState.getString2(R.string.usr_fault_code_004);
            case 0x24:
                return DeviceState.getString2(R.string.usr_fault_code_005);
            case 0x25:
                return DeviceState.getString2(R.string.usr_fault_code_006);
            case 0x26:
                return DeviceState.getString2(R.string.usr_fault_code_007);
            case 0x27:
                return DeviceState.getString2(R.string.usr_fault_code_008);
            case 0x28:
                return DeviceState.getString2(R.string.usr_fault_code_009);
            case 0x29:
                return DeviceState.getString2(R.string.usr_fault_code_010);
            case 0x2A:
                return DeviceState.getString2(R.string.usr_fault_code_011);
            case 0x2B:
                return DeviceState.getString2(R.string.usr_fault_code_012);
            case 0x2C :
                return DeviceState.getString2(R.string.usr_fault_code_013);
            case 0x2D:
                return DeviceState.getString2(R.string.usr_fault_code_014);
            case 0x64:
                return DeviceState.getString2(R.string.usr_fault_code_015);
            case 0x65:
                return DeviceState.getString2(R.string.usr_fault_code_016);
            case 0x66:
                return DeviceState.getString2(R.string.usr_fault_code_017);
            case 0x67:
                return DeviceState.getString2(R.string.usr_fault_code_018);
            case 0x68:
                return DeviceState.getString2(R.string.usr_fault_code_019);
            case 0x69:
                return DeviceState.getString2(R.string.usr_fault_code_020);
            case 0x6A:
                return DeviceState.getString2(R.string.usr_fault_code_021);
            case 0x6D:
                return DeviceState.getString2(R.string.usr_fault_code_022);
            case 0x78:
                return DeviceState.getString2(R.string.usr_fault_code_023);
            case 0x7A:
                return DeviceState.getString2(R.string.usr_fault_code_024);
            case 0x87:
                return DeviceState.getString2(R.string.usr_fault_code_025);
            case 0x8D:
                return DeviceState.getString2(R.string.usr_fault_code_026);
            case 0x91:
                return DeviceState.getString2(R.string.usr_fault_code_027);
            case 0x98:
                return DeviceState.getString2(R.string.usr_fault_code_028);
            case 0xED:
                return DeviceState.getString2(R.string.usr_fault_code_029);
            default:
                return "";
        }
    }
}
