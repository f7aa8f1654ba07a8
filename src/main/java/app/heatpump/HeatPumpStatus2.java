/*
 * Heat pump status holding eight fault bytes, water and room temperatures, and two heating set
 * temperatures, rendered as labelled rows and a comma-joined fault string. A set bit becomes text
 * in two steps: the per-instance faultCodeMap turns the key "byte_bit" into a code, and the static
 * errorNames map turns that code into a description. initFaultTables builds both maps lazily, the
 * second through the overridable fillFaultMap, so subclasses supply their own table. toJson and
 * fromJson handle the snapshot only while fullStated is true, and isFresh requires that flag.
 */
package app.heatpump;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.command.ItemLoader;
import app.device.command.NameValuePair;
import app.util.ByteUtils;
import com.jalrolor.app.smartlink.R;

public class HeatPumpStatus2 extends HeatPumpTempBase implements ItemLoader {
    public int extraValue = 0;

    /**
     * Shared by every instance and subclass. It is built once from two index-paired string arrays
     * and maps each code to its description.
     */
    public static HashMap<String, String> errorNames;
    /**
     * Null until initFaultTables fills it through fillFaultMap.
     */
    private HashMap<String, String> faultCodeMap;
    /**
     * Each fault byte is tested bit by bit in getDisplayValue. Only positive values count in
     * hasDisplayContent.
     */
    public int fault1;
    public int fault2;
    public int fault3;
    public int fault4;
    public int fault5;
    public int fault6;
    public int fault7;
    public int fault8;
    public float floorHeatTemp;
    public float targetWaterTemp;

    @Override
    public int mapFanSpeedCode(int i) {
        // Always -1, so getFanSpeed returns -1 whatever fanSetting holds.
        return -1;
    }

    @Override
    public int mapModeIndexFor(int i) {
        // Model type 2 gives mode index 4. The default model type 1 and every other value give 1.
        return i == 2 ? 4 : 1;
    }

    public HeatPumpStatus2() {
        this(81);
    }

    @Override
    public float[] getTempLimits() {
        // The default model type 1 takes the fixed branch. Model type 2 gives 15, targetWaterTemp
        // (55 unless changed) and ResourceMapper.defaultTemperature.
        if (getModeIndex() == 4) {
            return new float[]{15.0f, this.targetWaterTemp, ResourceMapper.defaultTemperature};
        }
        return new float[]{7.0f, 30.0f, 10.0f};
    }

    @Override
    public boolean usesElectricHeat() {
        // False makes setTempFor and getSetTempFor use heatingTemp for mode index 1 and
        // heatingTempOther for indexes 4, 5 and 6.
        return false;
    }

    /**
     * Each key is the fault byte number 1 to 8, an underscore, and the bit 0 to 7. Codes starting
     * with "-" are shown in getDisplayValue without the "[Er..]" prefix. A subclass override
     * replaces this whole table.
     */
    protected void fillFaultMap(HashMap<String, String> faultCode) {
        faultCode.put("1_1", "21");
        faultCode.put("1_2", "16");
        faultCode.put("1_4", "27");
        faultCode.put("1_5", "05");
        faultCode.put("1_6", "06");
        faultCode.put("1_7", "01");
        faultCode.put("2_0", "03");
        faultCode.put("2_1", "-1");
        faultCode.put("2_2", "32");
        faultCode.put("2_3", "35");
        faultCode.put("2_5", "17");
        faultCode.put("2_6", "07");
        faultCode.put("2_7", "08");
        faultCode.put("3_0", "-2");
        faultCode.put("3_1", "-3");
        faultCode.put("3_2", "-4");
        faultCode.put("3_3", "-5");
        faultCode.put("3_4", "-6");
        faultCode.put("3_5", "-7");
        faultCode.put("3_6", "18");
        faultCode.put("3_7", "19");
        faultCode.put("4_0", "15");
        faultCode.put("4_1", "12");
        faultCode.put("4_2", "13");
        faultCode.put("4_3", "-8");
        faultCode.put("4_4", "-9");
        faultCode.put("4_5", "23");
        faultCode.put("4_6", "29");
        faultCode.put("4_7", "30");
        faultCode.put("5_0", "-10");
        faultCode.put("5_1", "-11");
        faultCode.put("5_3", "42");
        faultCode.put("5_4", "36");
        faultCode.put("5_6", "-12");
        faultCode.put("6_0", "-13");
        faultCode.put("6_6", "43");
        faultCode.put("6_7", "-14");
        faultCode.put("7_0", "45");
        faultCode.put("7_1", "44");
        faultCode.put("7_2", "11");
        faultCode.put("7_3", "02");
        faultCode.put("8_4", "-15");
        faultCode.put("8_5", "-16");
        faultCode.put("8_7", "-17");
    }

    protected void initFaultTables() {
        // The loop runs over the code array, so the text array must be at least as long or an
        // ArrayIndexOutOfBoundsException is thrown. A repeated code keeps the last text.
        if (errorNames == null) {
            errorNames = new HashMap<>(100);
            // string-array resources: error codes and their descriptions
            String[] names = DeviceState.getStringArray2(R.array.heatpump2_fault_codes);
            String[] name = DeviceState.getStringArray2(R.array.heatpump2_fault_texts);
            for (int i = 0; i < names.length; i++) {
                errorNames.put(names[i], name[i]);
            }
        }
        if (this.faultCodeMap == null) {
            // The map is per instance, and fillFaultMap is virtual, so a subclass's table is the
            // one filled.
            this.faultCodeMap = new HashMap<>(100);
            fillFaultMap(this.faultCodeMap);
        }
    }

    @Override
    public List<NameValuePair> loadItems(Context context) {
        initFaultTables();
        List<NameValuePair> items = new ArrayList<>(10);
        items.add(new NameValuePair("系统状态", isPowerOn() ? "开启" : "关闭"));
        items.add(new NameValuePair("模式", ResourceMapper.getFaultText(context, getModeIndex())));
        // The two set-temperature rows read heatingTemp and heatingTempOther, the fields
        // setTempFor writes while usesElectricHeat is false.
        items.add(new NameValuePair("空调制冷设定回水温度", DeviceState.formatTemperature(this.heatingTemp)));
        items.add(new NameValuePair("空调制热设定回水温度", DeviceState.formatTemperature(this.heatingTempOther)));
        items.add(new NameValuePair("进水温度", DeviceState.formatTemperature(getEntryWaterTemp())));
        items.add(new NameValuePair("出水温度", DeviceState.formatTemperature(getLeaveWaterTemp())));
        items.add(new NameValuePair("环境温度", DeviceState.formatTemperature(this.indoorTemp)));
        if (hasDisplayContent()) {
            items.add(new NameValuePair("故障", getDisplayValue()));
        } else {
            items.add(new NameValuePair("故障", DeviceState.getDefaultText()));
        }
        return items;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        // isFullStated2 is always written; the other keys only while the snapshot is complete.
        // fromJson restores them under the same condition.
        obj.put("isFullStated2", this.fullStated);
        if (this.fullStated) {
            obj.put("fullState2ByteHexString", this.fullState2HexString);
            obj.put("entry_water_temp", this.entryWaterTemp);
            obj.put("leave_water_temp", this.leaveWaterTemp);
            obj.put("indoorTemp", this.indoorTemp);
            obj.put("fault_1", this.fault1);
            obj.put("fault_2", this.fault2);
            obj.put("fault_3", this.fault3);
            obj.put("fault_4", this.fault4);
            obj.put("fault_5", this.fault5);
            obj.put("fault_6", this.fault6);
            obj.put("fault_7", this.fault7);
            obj.put("fault_8", this.fault8);
        }
        return obj;
    }

    /**
     * Copies only the snapshot fields. Set temperatures, model type and the fault maps keep this
     * object's values.
     */
    public void copyFrom(HeatPumpStatus2 source) {
        this.fullState2HexString = source.fullState2HexString;
        this.fullStated = source.fullStated;
        this.entryWaterTemp = source.entryWaterTemp;
        this.leaveWaterTemp = source.leaveWaterTemp;
        this.indoorTemp = source.indoorTemp;
        this.fault1 = source.fault1;
        this.fault2 = source.fault2;
        this.fault3 = source.fault3;
        this.fault4 = source.fault4;
        this.fault5 = source.fault5;
        this.fault6 = source.fault6;
        this.fault7 = source.fault7;
        this.fault8 = source.fault8;
    }

    @Override
    public String getDisplayValue() {
        // Needed here because getDisplayValue can be reached before loadItems has built the maps.
        initFaultTables();
        // hasDisplayContent is virtual, so a subclass can hide the fault string even when fault
        // bytes are set.
        if (!hasDisplayContent()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Index byteIndex refers to fault byte byteIndex + 1, which is why the key uses byteIndex + 1. Example: fault3
        // = 0x06 gives key "3_1", and bit 2 is not reported.
        int[] faults = {this.fault1, this.fault2, this.fault3, this.fault4, this.fault5, this.fault6, this.fault7, this.fault8};
        for (int byteIndex = 0; byteIndex < 8; byteIndex++) {
            int fault = faults[byteIndex];
            int j = 0;
            // only the lowest set bit of each fault byte is reported
            while (j < 8) {
                if (ByteUtils.extractBit(fault, j) != 1) {
                    j++;
                    continue;
                }
                // Example: fault1 = 0x02 gives key "1_1" and code "21", then "[Er21]" plus its
                // description when errorNames holds "21". A missing key or description appends
                // nothing, yet the break still ends the scan of this byte.
                String faultCode = this.faultCodeMap.get((byteIndex + 1) + "_" + j);
                if (!TextUtils.isEmpty(faultCode)) {
                    String faulDesc = errorNames.get(faultCode);
                    if (!TextUtils.isEmpty(faulDesc)) {
                        // A code that starts with "-" adds its description as it is, with no
                        // "[ErNN]" prefix.
                        if (faultCode.startsWith("-")) {
                            sb.append(faulDesc);
                            sb.append(",");
                        } else {
                            sb.append("[Er");
                            sb.append(faultCode);
                            sb.append("]");
                            sb.append(faulDesc);
                            sb.append(",");
                        }
                    }
                }
                break;
            }
        }
        // Drops the trailing comma. With no resolved entry the result is "".
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public boolean hasDisplayContent() {
        return this.fault1 > 0 || this.fault2 > 0 || this.fault3 > 0 || this.fault4 > 0 || this.fault5 > 0 || this.fault6 > 0 || this.fault7 > 0 || this.fault8 > 0;
    }

    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);
        // If the flag is missing or false, the snapshot fields keep their current values. A
        // present flag with missing keys yields -1 for temperatures and 0 for fault bytes.
        this.fullStated = obj.optBoolean("isFullStated2", false);
        if (this.fullStated) {
            this.fullState2HexString = obj.optString("fullState2ByteHexString", "");
            this.entryWaterTemp = (float) obj.optDouble("entry_water_temp", -1.0d);
            this.leaveWaterTemp = (float) obj.optDouble("leave_water_temp", -1.0d);
            this.indoorTemp = (float) obj.optDouble("indoorTemp", -1.0d);
            this.fault1 = obj.optInt("fault_1");
            this.fault2 = obj.optInt("fault_2");
            this.fault3 = obj.optInt("fault_3");
            this.fault4 = obj.optInt("fault_4");
            this.fault5 = obj.optInt("fault_5");
            this.fault6 = obj.optInt("fault_6");
            this.fault7 = obj.optInt("fault_7");
            this.fault8 = obj.optInt("fault_8");
        }
    }

    @Override
    public boolean isFresh() {
        return super.isFresh() && this.fullStated;
    }

    public HeatPumpStatus2(int type) {
        super(type);
        this.targetWaterTemp = 55.0f;
        this.floorHeatTemp = -1.0f;
        this.fault1 = 0;
        this.fault2 = 0;
        this.fault3 = 0;
        this.fault4 = 0;
        this.fault5 = 0;
        this.fault6 = 0;
        this.fault7 = 0;
        this.fault8 = 0;
        // This replaces the -1 field default from HeatPumpBase. Model type 1 maps to mode index 1.
        this.modelType = 1;
    }
}
