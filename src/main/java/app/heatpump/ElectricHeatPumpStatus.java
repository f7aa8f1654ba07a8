/*
 * Heat pump status for model type 2 that keeps its set temperature in floorHeatTemp. It decides
 * whether a fault is shown from errorCode alone, not from the fault bytes. Fault text still comes
 * from the inherited getDisplayValue, which resolves set bits through the table from fillFaultMap
 * and the shared errorNames map. JSON save and restore reuse the parent's snapshot keys and add
 * errorCode.
 */
package app.heatpump;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.command.ItemLoader;
import app.device.command.NameValuePair;
import app.util.ByteUtils;

public class ElectricHeatPumpStatus extends HeatPumpStatus2 implements ItemLoader {

    /**
     * A value above zero makes hasDisplayContent true. It is saved and restored only while
     * fullStated is true.
     */
    public int errorCode = 0;
    public int electricHeat = 0;

    @Override
    public float[] getTempLimits() {
        // Unlike the parent, these limits ignore the mode index. The second entry follows
        // targetWaterTemp, which the parent constructor sets to 55.
        return new float[]{20.0f, this.targetWaterTemp, ResourceMapper.defaultTemperature};
    }

    @Override
    public boolean usesElectricHeat() {
        // True routes HeatPumpTempBase.setTempFor to the cooling fields. Since getSetTempFor and
        // setSetTemp are overridden here, only applySetTemp still takes that route, and with mode
        // index 4 a command's progress lands in coolingTempOther.
        return true;
    }

    @Override
    public List<NameValuePair> loadItems(Context context) {
        initFaultTables();
        List<NameValuePair> items = new ArrayList<>(10);
        items.add(new NameValuePair("系统状态", isPowerOn() ? "开启" : "关闭"));
        items.add(new NameValuePair("模式", ResourceMapper.getFaultText(context, getModeIndex())));
        items.add(new NameValuePair("电加热", this.electricHeat == 1 ? "启用" : "禁用"));
        items.add(new NameValuePair("地暖设定温度", DeviceState.formatTemperature(this.floorHeatTemp)));
        items.add(new NameValuePair("进水温度", DeviceState.formatTemperature(getEntryWaterTemp())));
        items.add(new NameValuePair("出水温度", DeviceState.formatTemperature(getLeaveWaterTemp())));
        items.add(new NameValuePair("环境温度", DeviceState.formatTemperature(this.indoorTemp)));
        // With errorCode 5 and all fault bytes 0, the code row shows "Er" plus the padded hex of
        // 5, while getDisplayValue returns "". Fault bits that are set while errorCode is 0 show
        // the default text instead.
        if (hasDisplayContent()) {
            items.add(new NameValuePair("故障代码", "Er" + ByteUtils.toPaddedHex2(this.errorCode)));
            items.add(new NameValuePair("故障", getDisplayValue()));
        } else {
            items.add(new NameValuePair("故障", DeviceState.getDefaultText()));
        }
        return items;
    }

    @Override
    public float getSetTempFor(int i) {
        // The mode index is ignored. floorHeatTemp is -1 from the parent constructor until
        // setSetTemp writes it.
        return this.floorHeatTemp;
    }

    @Override
    public void setSetTemp(float temp) {
        this.floorHeatTemp = temp;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // The parent call already writes the snapshot keys, so putting them again replaces each
        // with the same value and errorCode is the only addition.
        JSONObject obj = super.toJson();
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
            obj.put("errorCode", this.errorCode);
        }
        return obj;
    }

    /**
     * This overloads the parent copyFrom rather than overriding it. floorHeatTemp, electricHeat
     * and the set temperatures are not copied.
     */
    public void copyFrom(ElectricHeatPumpStatus source) {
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
        this.errorCode = source.errorCode;
    }

    @Override
    public boolean hasDisplayContent() {
        return this.errorCode > 0;
    }

    @Override
    public void fromJson(JSONObject obj) {
        // errorCode keeps its old value when isFullStated2 is false or missing. It becomes 0 when
        // the flag is true but the key is absent.
        super.fromJson(obj);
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
            this.errorCode = obj.optInt("errorCode");
        }
    }

    @Override
    public boolean isFresh() {
        return super.isFresh() && this.fullStated;
    }

    public ElectricHeatPumpStatus() {
        // This must follow the super call, which sets modelType to 1. The value 2 makes
        // mapModeIndexFor return 4.
        super(82);
        this.modelType = 2;
    }

    @Override
    protected void fillFaultMap(HashMap<String, String> faultTable) {
        faultTable.put("1_1", "21");
        faultTable.put("1_2", "16");
        faultTable.put("1_3", "28");
        faultTable.put("1_4", "27");
        faultTable.put("1_5", "05");
        faultTable.put("1_6", "06");
        faultTable.put("1_7", "01");
        faultTable.put("2_0", "03");
        faultTable.put("2_2", "32");
        faultTable.put("2_3", "35");
        faultTable.put("2_4", "25");
        faultTable.put("2_5", "17");
        faultTable.put("2_6", "07");
        faultTable.put("2_7", "08");
        faultTable.put("3_6", "18");
        faultTable.put("3_7", "19");
        faultTable.put("4_0", "15");
        faultTable.put("4_1", "12");
        faultTable.put("4_2", "13");
        faultTable.put("4_5", "23");
        faultTable.put("4_6", "29");
        faultTable.put("4_7", "30");
        faultTable.put("5_3", "42");
        faultTable.put("5_4", "36");
        faultTable.put("6_6", "43");
        faultTable.put("7_0", "45");
        faultTable.put("7_1", "44");
        faultTable.put("7_2", "11");
        faultTable.put("7_3", "02");
    }
}
