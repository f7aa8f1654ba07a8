/*
 * Models a heat pump's state. It maps raw mode codes to work modes and mode indices, and
 * getTempLimits picks setpoint limits by mode index. loadItems builds name/value rows for display,
 * and getDisplayValue turns errorCode into a localized fault text. The full-state group (water
 * temperatures, error code, compressors, heater, pump) goes through JSON only while hasFullState
 * is true, under the same keys in toJson and fromJson, and copyFrom copies that same group with
 * its flag and hex string.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.command.ItemLoader;
import app.device.command.NameValuePair;
import app.util.ByteUtils;

public class HeatPumpStatus extends HeatPumpTempBase implements ItemLoader {
    public int compressor1 = 0;
    public int compressor2 = 0;
    public int compressor3 = 0;
    public int compressor4 = 0;
    public int heartState = 0;
    /**
     * -1 until onValueChanged stores a raw mode word.
     */
    public int modeValue = -1;
    /**
     * Gates the full-state group in toJson and fromJson; while false those fields are neither
     * written nor read.
     */
    public boolean hasFullState = false;
    public String fullStateHex = "";
    /**
     * -1 until read; getDisplayValue maps it and any unlisted code to empty text.
     */
    public int errorCode = -1;

    public HeatPumpStatus() {
        super(32);
    }

    @Override
    public int mapWorkMode(int mode) {
        // Raw 2 gives work mode 1; raw 1 and every other value give 0.
        switch (mode) {
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public int mapFanSpeedCode(int fanSpeed) {
        // This type has no fan speed codes, so every input maps to -1.
        return -1;
    }

    @Override
    public int mapModeIndexFor(int mode) {
        // Raw 1 gives index 1 and raw 2 gives index 4, the two indices getTempLimits has ranges
        // for; anything else gives -1.
        switch (mode) {
            case 1:
                return 1;
            case 2:
                return 4;
            default:
                return -1;
        }
    }

    @Override
    public float[] getTempLimits() {
        // Returns {min, max, default} for the current mode index: index 1 gives 5 to 25 with
        // default 7, and index 4 gives 30 to 50 with default 30.
        int mode = this.getModeIndex();
        if (mode == 1) {
            return new float[]{5.0F, 25.0F, 7.0F};
        } else {
            // Any other index, including -1, falls back to 5 to 30 with
            // ResourceMapper.defaultTemperature as the default.
            return mode == 4 ? new float[]{30.0F, 50.0F, 30.0F} : new float[]{5.0F, 30.0F, ResourceMapper.defaultTemperature};
        }
    }

    @Override
    public List<NameValuePair> loadItems(Context context) {
        // Rows come in a fixed order: ten state rows, then the fault row last.
        List<NameValuePair> list = new ArrayList<>(10);
        list.add(new NameValuePair("系统状态", this.isPowerOn() ? "开启" : "关闭"));
        list.add(new NameValuePair("模式", ResourceMapper.getFaultText(context, this.getModeIndex())));
        list.add(new NameValuePair("制冷水温设置", DeviceState.formatTemperature(this.coolingTemp)));
        list.add(new NameValuePair("制热水温设置", DeviceState.formatTemperature(this.coolingTempOther)));
        list.add(new NameValuePair("进水温度", DeviceState.formatTemperature(this.entryWaterTemp)));
        list.add(new NameValuePair("出水温度", DeviceState.formatTemperature(this.leaveWaterTemp)));
        list.add(new NameValuePair("压缩机1", this.compressor1 == 0 ? "停止" : "运行"));
        list.add(new NameValuePair("压缩机2", this.compressor2 == 0 ? "停止" : "运行"));
        list.add(new NameValuePair("电加热", this.heartState == 0 ? "关闭" : "开启"));
        // The pump row reads heatingMode, the same field serialized under water_pump.
        list.add(new NameValuePair("水泵", this.heatingMode != 0 ? "开启" : "关闭"));
        StringBuilder builder = new StringBuilder();
        String fault = this.getDisplayValue();
        // An empty fault text, as for errorCode -1 or an unlisted code, is replaced by
        // DeviceState.getDefaultText(), so the row never shows blank.
        if (fault.length() > 0) {
            builder.append(fault);
        } else {
            builder.append(DeviceState.getDefaultText());
        }

        list.add(new NameValuePair("故障", builder.toString()));
        return list;
    }

    @Override
    public void onValueChanged(int index, int value) {
        // The index argument is ignored; the whole word is kept, and fanSpeed is taken from
        // ByteUtils.extractTwoBits(value, 6).
        this.modeValue = value;
        this.fanSpeed = ByteUtils.extractTwoBits(value, 6);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        // The flag is always written, so a reader can tell whether the rest of the group is
        // present.
        object.put("input_register_30001_is_full", this.hasFullState);
        if (this.hasFullState) {
            object.put("input_register_30001_fullStateByteHexString", this.fullStateHex);
            object.put("entry_water_temp", this.entryWaterTemp);
            object.put("leave_water_temp", this.leaveWaterTemp);
            object.put("errorCode", this.errorCode);
            object.put("compressor1", this.compressor1);
            object.put("compressor2", this.compressor2);
            object.put("compressor3", this.compressor3);
            object.put("compressor4", this.compressor4);
            object.put("heart", this.heartState);
            object.put("water_pump", this.heatingMode);
        }

        return object;
    }

    /**
     * Copies only the group that fromJson reads under hasFullState, plus the flag and hex;
     * modeValue is left as it is.
     */
    public void copyFrom(HeatPumpStatus other) {
        this.entryWaterTemp = other.entryWaterTemp;
        this.leaveWaterTemp = other.leaveWaterTemp;
        this.errorCode = other.errorCode;
        this.compressor1 = other.compressor1;
        this.compressor2 = other.compressor2;
        this.compressor3 = other.compressor3;
        this.compressor4 = other.compressor4;
        this.heartState = other.heartState;
        this.heatingMode = other.heatingMode;
        this.hasFullState = other.hasFullState;
        this.fullStateHex = other.fullStateHex;
    }

    @Override
    public String getDisplayValue() {
        // The nested switches act as one lookup: 32 to 45 give error_01 to error_14, 100 to 106
        // give error_51 to error_57, then 109, 120 and 122, then 135, 141, 145, 152 and 237. For
        // example, errorCode 40 gives error_09, and unlisted codes give "".
        switch (this.errorCode) {
            case 32:
                return DeviceState.getString2(R.string.error_01);
            case 33:
                return DeviceState.getString2(R.string.error_02);
            case 34:
                return DeviceState.getString2(R.string.error_03);
            case 35:
                return DeviceState.getString2(R.string.error_04);
            case 36:
                return DeviceState.getString2(R.string.error_05);
            case 37:
                return DeviceState.getString2(R.string.error_06);
            case 38:
                return DeviceState.getString2(R.string.error_07);
            case 39:
                return DeviceState.getString2(R.string.error_08);
            case 40:
                return DeviceState.getString2(R.string.error_09);
            case 41:
                return DeviceState.getString2(R.string.error_10);
            case 42:
                return DeviceState.getString2(R.string.error_11);
            case 43:
                return DeviceState.getString2(R.string.error_12);
            case 44:
                return DeviceState.getString2(R.string.error_13);
            case 45:
                return DeviceState.getString2(R.string.error_14);
            default:
                switch (this.errorCode) {
                    case 100:
                        return DeviceState.getString2(R.string.error_51);
                    case 101:
                        return DeviceState.getString2(R.string.error_52);
                    case 102:
                        return DeviceState.getString2(R.string.error_53);
                    case 103:
                        return DeviceState.getString2(R.string.error_54);
                    case 104:
                        return DeviceState.getString2(R.string.error_55);
                    case 105:
                        return DeviceState.getString2(R.string.error_56);
                    case 106:
                        return DeviceState.getString2(R.string.error_57);
                    default:
                        switch (this.errorCode) {
                            case 109:
                                return DeviceState.getString2(R.string.error_170_1);
                            case 120:
                                return DeviceState.getString2(R.string.error_171_1);
                            case 122:
                                return DeviceState.getString2(R.string.error_171_3);
                            default:
                                switch (this.errorCode) {
                                    case 135:
                                        return DeviceState.getString2(R.string.error_172_1);
                                    case 141:
                                        return DeviceState.getString2(R.string.error_172_2);
                                    case 145:
                                        return DeviceState.getString2(R.string.error_172_3);
                                    case 152:
                                        return DeviceState.getString2(R.string.error_172_5);
                                    case 237:
                                        return DeviceState.getString2(R.string.error_172_4);
                                    default:
                                        return "";
                                }
                        }
                }
        }
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
        // A missing flag reads as false, which leaves every full-state field at its earlier value.
        this.hasFullState = object.optBoolean("input_register_30001_is_full", false);
        if (this.hasFullState) {
            this.fullStateHex = object.optString("input_register_30001_fullStateByteHexString", "");
            // With no fallback given, optDouble returns NaN and optInt returns 0 for a missing
            // key, so a partial object yields NaN temperatures and zero codes.
            this.entryWaterTemp = (float)object.optDouble("entry_water_temp");
            this.leaveWaterTemp = (float)object.optDouble("leave_water_temp");
            this.errorCode = object.optInt("errorCode");
            this.compressor1 = object.optInt("compressor1");
            this.compressor2 = object.optInt("compressor2");
            this.compressor3 = object.optInt("compressor3");
            this.compressor4 = object.optInt("compressor4");
            this.heartState = object.optInt("heart");
            this.heatingMode = object.optInt("water_pump");
        }

    }
}
