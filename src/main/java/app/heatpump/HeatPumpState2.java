/*
 * Holds one heat pump's register values, turns them into labelled display rows and a fault string,
 * and saves and restores them as JSON. Two register blocks, one starting at 32001 and one at
 * 35000, each carry a full flag and a hex string. toJson writes a block's fields only when its
 * flag is set, fromJson reads them back under the same flag, and the two copy methods move one
 * block at a time between instances. Fault text comes from three static label arrays that
 * loadLabels fills on first use, so loadItems and getDisplayValue call it before indexing them.
 * The mode indexes produced by mapModeIndexFor (1, 4 or 6) select the setpoint ranges in
 * getTempLimits.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.util.ByteUtils;
import app.device.command.ItemLoader;
import app.device.command.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatPumpState2 extends HeatPumpTempBase implements ItemLoader {
    public int statusCode3 = 0;
    public int modeCode = 0;
    public int heatingSetpoint = 0;
    public int coolingSetpoint = 0;
    public int dhwSetpoint = 0;
    public int fanSpeed2 = 0;
    public int pumpSpeed = 0;
    public int valveState = 0;
    public int compressorFrequency = 0;
    public int fanSetting2 = 0;
    public int outletPumpMode = 0;
    public int heatingMode2 = 0;
    public int coolingMode = 0;
    public int dhwMode = 0;
    public int timerHour = 0;
    public int timerMinute = 0;
    public int quietModeLevel = 0;
    public int energyModeLevel = 0;
    public int floorHeatingMode = 0;
    public int remoteStartEnabled = 0;
    /**
     * Set when the 32001 block was read; toJson and fromJson handle that block's fields only while
     * this is true.
     */
    public boolean register32001Full = false;
    public String register32001Hex = "";
    public int register32001Bits = 0;
    public int register32002Bits = 0;
    public int register32003Bits = 0;
    public float ambientTemperature = 0.0f;
    public float inletTemperature = 0.0f;
    public float outletTemperature = 0.0f;
    /**
     * Gates the 35000 block the same way, and isFresh also requires it.
     */
    public boolean register35000Full = false;
    public String register35000Hex = "";
    public int register35004Bits = 0;
    public int register35008Bits = 0;
    public int register35009Bits = 0;
    public int register35010Bits = 0;
    public int register35011Bits = 0;
    public int register35012Bits = 0;
    public int register35013Bits = 0;
    /**
     * Static, so shared by every instance and filled once by loadLabels; the array index is the
     * bit position in the matching fault register.
     */
    public static String[] register32001Labels;
    public static String[] register32002Labels;
    public static String[] register32003Labels;

    public HeatPumpState2() {
        super(5);
        this.modelType = 1;
    }

    /**
     * Only register32001Labels is tested for null because all three arrays are assigned together
     * in the same block.
     */
    private void loadLabels() {
        if (register32001Labels == null) {
            register32001Labels = DeviceState.getStringArray2(R.array.heatpump2_warning_1);
            register32002Labels = DeviceState.getStringArray2(R.array.heatpump2_warning_2);
            register32003Labels = DeviceState.getStringArray2(R.array.heatpump2_warning_3);
        }
    }

    /**
     * Maps a raw mode number to a mode index: 1 gives 1, 2 gives 4, 3 gives 6, and any other value
     * falls back to 1.
     */
    @Override
    public int mapModeIndexFor(int number) {
        if (number == 1) {
            return 1;
        }
        if (number == 2) {
            return 4;
        }
        if (number == 3) {
            return 6;
        }
        return 1;
    }

    @Override
    public float getEntryWaterTemp() {
        return this.inletTemperature;
    }

    /**
     * Picks a range by bit 6 of register35004Bits and the current mode index, with the lower bound
     * repeated as a third element. For example, with that bit clear and mode index 4 the result is
     * {25, 50, 25}; with it set it is {35, 50, 35}. Any mode index other than 1, 4 or 6 gets {5,
     * 30, defaultTemperature}.
     */
    @Override
    public float[] getTempLimits() {
        if (!this.usesElectricHeat()) {
            int modeIndex = this.getModeIndex();
            if (modeIndex == 1) {
                return new float[]{10.0f, 25.0f, 10.0f};
            }
            if (modeIndex == 4 || modeIndex == 6) {
                return new float[]{25.0f, 50.0f, 25.0f};
            }
        } else {
            int modeIndex = this.getModeIndex();
            if (modeIndex == 1) {
                return new float[]{7.0f, 18.0f, 7.0f};
            }
            if (modeIndex == 4 || modeIndex == 6) {
                return new float[]{35.0f, 50.0f, 35.0f};
            }
        }
        return new float[]{5.0f, 30.0f, ResourceMapper.defaultTemperature};
    }

    @Override
    public float getLeaveWaterTemp() {
        return this.outletTemperature;
    }

    /**
     * Reads bit 6 of the 35004 word, which starts at 0, so this is false until that word has been
     * loaded.
     */
    @Override
    public boolean usesElectricHeat() {
        return ByteUtils.extractBit(this.register35004Bits, 6) == 1;
    }

    /**
     * Every code maps to -1 for this model.
     */
    @Override
    public int mapFanSpeedCode(int code) {
        return -1;
    }

    /**
     * Builds the rows in a fixed order. Temperatures go through DeviceState.formatTemperature, and
     * most on/off values are chosen by comparing a field with 1. The mode row passes the mode
     * index to ResourceMapper.getFaultText.
     */
    @Override
    public List<NameValuePair> loadItems(Context context) {
        this.loadLabels();
        List<NameValuePair> items = new ArrayList<>(10);
        items.add(new NameValuePair("\u7cfb\u7edf\u72b6\u6001", this.isPowerOn() ? "\u5f00\u542f" : "\u5173\u95ed"));
        items.add(new NameValuePair("\u6a21\u5f0f", ResourceMapper.getFaultText(context, this.getModeIndex())));
        items.add(new NameValuePair("\u5236\u51b7\u8fdb\u6c34\u8bbe\u5b9a\u6e29\u5ea6", DeviceState.formatTemperature(this.getHeatingTemp(1))));
        items.add(new NameValuePair("\u5236\u70ed\u8fdb\u6c34\u8bbe\u5b9a\u6e29\u5ea6", DeviceState.formatTemperature(this.getHeatingTemp(4))));
        items.add(new NameValuePair("\u5236\u51b7\u51fa\u6c34\u8bbe\u5b9a\u6e29\u5ea6", DeviceState.formatTemperature(this.getCoolingTemp(1))));
        items.add(new NameValuePair("\u5236\u70ed\u51fa\u6c34\u8bbe\u5b9a\u6e29\u5ea6", DeviceState.formatTemperature(this.getCoolingTemp(4))));
        items.add(new NameValuePair("\u73af\u5883\u6e29\u5ea6", DeviceState.formatTemperature(this.ambientTemperature)));
        items.add(new NameValuePair("\u8fdb\u6c34\u6e29\u5ea6", DeviceState.formatTemperature(this.getEntryWaterTemp())));
        items.add(new NameValuePair("\u51fa\u6c34\u6e29\u5ea6", DeviceState.formatTemperature(this.getLeaveWaterTemp())));
        items.add(new NameValuePair("\u4f4e\u566a\u6a21\u5f0f", this.getQuietModeName()));
        items.add(new NameValuePair("\u8282\u80fd\u6a21\u5f0f", this.getEnergyModeName()));
        items.add(new NameValuePair("\u5730\u6696\u6a21\u5f0f", this.floorHeatingMode == 1 ? "\u542f\u7528" : "\u7981\u7528"));
        items.add(new NameValuePair("\u6c34\u6cf5\u6a21\u5f0f", this.isHeating() ? "\u542f\u7528" : "\u7981\u7528"));
        items.add(new NameValuePair("\u6765\u7535\u81ea\u542f\u4f7f\u80fd", this.remoteStartEnabled == 1 ? "\u542f\u7528" : "\u7981\u7528"));
        // Uses the default text whenever hasDisplayContent is false, instead of calling
        // getDisplayValue.
        items.add(new NameValuePair("\u6545\u969c", this.hasDisplayContent() ? this.getDisplayValue() : DeviceState.getDefaultText()));
        return items;
    }

    /**
     * Starts from the base object and always writes each block's full flag. It adds that block's
     * fields and hex string only when the flag is set, which matches the guards in fromJson.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        object.put("input_register_32001_is_full", this.register32001Full);
        if (this.register32001Full) {
            object.put("input_register_32001_fullStateByteHexString", this.register32001Hex);
            object.put("input_register_32001_struction", this.register32001Bits);
            object.put("input_register_32002_struction", this.register32002Bits);
            object.put("input_register_32003_struction", this.register32003Bits);
            object.put("input_register_32004_struction", this.ambientTemperature);
            object.put("input_register_32005_struction", this.inletTemperature);
            object.put("input_register_32006_struction", this.outletTemperature);
        }
        object.put("input_register_35000_is_full", this.register35000Full);
        if (this.register35000Full) {
            object.put("input_register_35000_fullStateByteHexString", this.register35000Hex);
            object.put("input_register_35004_struction", this.register35004Bits);
            object.put("input_register_35008_struction", this.register35008Bits);
            object.put("input_register_35009_struction", this.register35009Bits);
            object.put("input_register_35010_struction", this.register35010Bits);
            object.put("input_register_35011_struction", this.register35011Bits);
            object.put("input_register_35012_struction", this.register35012Bits);
            object.put("input_register_35013_struction", this.register35013Bits);
        }
        return object;
    }

    /**
     * Copies the 32001 block together with its flag and hex string, and leaves the 35000 fields
     * and all other state untouched; the hex String is shared by reference.
     */
    public void copyRegister32001(HeatPumpState2 source) {
        this.register32001Bits = source.register32001Bits;
        this.register32002Bits = source.register32002Bits;
        this.register32003Bits = source.register32003Bits;
        this.ambientTemperature = source.ambientTemperature;
        this.inletTemperature = source.inletTemperature;
        this.outletTemperature = source.outletTemperature;
        this.register32001Full = source.register32001Full;
        this.register32001Hex = source.register32001Hex;
    }

    /**
     * Same as copyRegister32001 but for the 35000 block; the 32001 fields are left as they are.
     */
    public void copyRegister35000(HeatPumpState2 source) {
        this.register35004Bits = source.register35004Bits;
        this.register35008Bits = source.register35008Bits;
        this.register35009Bits = source.register35009Bits;
        this.register35010Bits = source.register35010Bits;
        this.register35011Bits = source.register35011Bits;
        this.register35012Bits = source.register35012Bits;
        this.register35013Bits = source.register35013Bits;
        this.register35000Full = source.register35000Full;
        this.register35000Hex = source.register35000Hex;
    }

    /**
     * Levels 1 and 2 each get their own name, 0 gets the disabled label, and any other value gets
     * the reserved label.
     */
    public String getEnergyModeName() {
        if (this.energyModeLevel == 1) {
            return "\u8282\u80fd1";
        }
        if (this.energyModeLevel == 2) {
            return "\u8282\u80fd2";
        }
        if (this.energyModeLevel == 0) {
            return "\u7981\u7528";
        }
        return "\u5176\u4ed6(\u9884\u7559)";
    }

    /**
     * Levels 1 and 2 are named; every other value, including 0, gets the same label.
     */
    public String getQuietModeName() {
        if (this.quietModeLevel == 1) {
            return "\u591c\u95f4\u964d\u566a";
        }
        if (this.quietModeLevel == 2) {
            return "\u5168\u5929\u964d\u566a";
        }
        return "\u4e0d\u542f\u7528";
    }

    /**
     * Joins at most one label per fault register, in the order 32001, 32002, 32003, separated by
     * commas. For example, 32001 bits 0b1010 and 32003 bits 0b0100 give label 1 of the first array
     * and label 2 of the third. Only bits 0 to 12 of the first register and 0 to 14 of the others
     * are scanned, so a register that has only higher bits set adds nothing even though
     * hasDisplayContent is true.
     */
    @Override
    public String getDisplayValue() {
        this.loadLabels();
        if (this.hasDisplayContent()) {
            StringBuilder builder = new StringBuilder();
            // only the lowest set bit of each fault register is reported
            for (int bit = 0; bit < 13; bit++) {
                if (ByteUtils.extractBit(this.register32001Bits, bit) == 1) {
                    builder.append(register32001Labels[bit]).append(",");
                    break;
                }
            }

            for (int bit = 0; bit < 15; bit++) {
                if (ByteUtils.extractBit(this.register32002Bits, bit) == 1) {
                    builder.append(register32002Labels[bit]).append(",");
                    break;
                }
            }

            for (int bit = 0; bit < 15; bit++) {
                if (ByteUtils.extractBit(this.register32003Bits, bit) == 1) {
                    builder.append(register32003Labels[bit]).append(",");
                    break;
                }
            }
            // Every appended label ends with a comma, so the last comma is dropped; the length
            // check covers the case where no scanned bit was set.
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
                builder.deleteCharAt(builder.length() - 1);
            }

            return builder.toString();
        }
        return "";
    }

    /**
     * True when at least one of the three fault registers is above 0; this also decides the fault
     * row in loadItems.
     */
    @Override
    public boolean hasDisplayContent() {
        return this.register32001Bits > 0 || this.register32002Bits > 0 || this.register32003Bits > 0;
    }

    /**
     * Reads back what toJson wrote. When a block's flag is false or missing, the flag becomes
     * false but that block's other fields keep their current values. Missing integer keys read as
     * 0.
     */
    @Override
    public void fromJson(JSONObject config) {
        super.fromJson(config);
        boolean full32001 = config.optBoolean("input_register_32001_is_full", false);
        this.register32001Full = full32001;
        if (full32001) {
            this.register32001Hex = config.optString("input_register_32001_fullStateByteHexString", "");
            this.register32001Bits = config.optInt("input_register_32001_struction");
            this.register32002Bits = config.optInt("input_register_32002_struction");
            this.register32003Bits = config.optInt("input_register_32003_struction");
            // Temperatures are read with optDouble, so any fractional part stored by toJson is
            // kept on the round trip.
            this.ambientTemperature = (float) config.optDouble("input_register_32004_struction", 0.0);
            this.inletTemperature = (float) config.optDouble("input_register_32005_struction", 0.0);
            this.outletTemperature = (float) config.optDouble("input_register_32006_struction", 0.0);
        }
        boolean full35000 = config.optBoolean("input_register_35000_is_full", false);
        this.register35000Full = full35000;
        if (full35000) {
            this.register35000Hex = config.optString("input_register_35000_fullStateByteHexString", "");
            this.register35004Bits = config.optInt("input_register_35004_struction");
            this.register35008Bits = config.optInt("input_register_35008_struction");
            this.register35009Bits = config.optInt("input_register_35009_struction");
            this.register35010Bits = config.optInt("input_register_35010_struction");
            this.register35011Bits = config.optInt("input_register_35011_struction");
            this.register35012Bits = config.optInt("input_register_35012_struction");
            this.register35013Bits = config.optInt("input_register_35013_struction");
        }
    }

    /**
     * Requires the 35000 block as well as the base check.
     */
    @Override
    public boolean isFresh() {
        return super.isFresh() && this.register35000Full;
    }
}
