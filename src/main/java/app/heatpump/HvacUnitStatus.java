/*
 * Holds the decoded state of an HVAC unit: setpoints, water temperatures, compressor status words,
 * loads and an alarm code. It turns that state into display rows, JSON and command setpoints. Two
 * blocks of fields travel together behind flags. inputRegisterFull guards the input-register
 * fields and fanSpeed, which is used as the system on/off state. partCFull guards the
 * configuration, compressor, alarm and load fields. toJson, fromJson and the two copy methods all
 * use these same groupings, while loadItems picks which rows to show from the device controller
 * found by sessionId.
 */
package app.heatpump;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.command.ControllerManager;
import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.ItemLoader;
import app.device.command.NameValuePair;
import app.util.ByteUtils;
import com.jalrolor.app.smartlink.R;

/**
 * Extends HeatPumpTempBase, whose sessionId, fanSpeed, modelType and stateValid fields are read
 * and written here, and implements ItemLoader through loadItems.
 */
public class HvacUnitStatus extends HeatPumpTempBase implements ItemLoader {
    public float chillerLoad;
    public int circuitCount;
    public int compressorCount;
    public int compressorStatus1;
    public int compressorStatus2;
    public int compressorStatus3;
    public int compressorStatus4;
    public int compressorType;
    public float condenserInTemp;
    public float condenserOutTemp;
    public float coolSetpoint;
    public float evaporatorInTemp;
    public float evaporatorOutTemp;
    public float heatSetpoint;
    public float heatpumpLoad;
    /**
     * When false, loadItems shows "--" for system status, toJson omits the input-register keys,
     * and fromJson leaves the existing input-register values untouched.
     */
    public boolean inputRegisterFull;
    public int inputRegisterStructure;
    /**
     * Gates the load, alarm and compressor rows in loadItems and the whole
     * configuration/compressor/load group in toJson and fromJson; temperatures are gated
     * separately by stateValid.
     */
    public boolean partCFull;
    public float recoveryInTemp;
    public float recoveryLoad;
    public float recoveryOutTemp;
    public float recoverySetpoint;
    public float reservedFloat1;
    public float reservedFloat10;
    public float reservedFloat11;
    public float reservedFloat12;
    public float reservedFloat2;
    public float reservedFloat3;
    public float reservedFloat4;
    public float reservedFloat5;
    public float reservedFloat6;
    public float reservedFloat7;
    public float reservedFloat8;
    public float reservedFloat9;
    public int unitConfigStatus1;
    public int unitConfigStatus2;
    /**
     * Both hex strings default to empty and are only written to JSON when their own flag is true.
     */
    public String inputRegisterStateHex = "";
    public String partCStateHex = "";
    public int unitConfigType;
    public int alarmCode = 0;

    /**
     * Water temperatures, compressor words and reserved floats start at -1, while setpoints, loads
     * and configuration fields start at 0. loadItems prints "--" in place of these defaults until
     * stateValid (temperatures) or partCFull (compressors, loads) is set.
     */
    public HvacUnitStatus() {
        super(19);
        this.coolSetpoint = 0.0f;
        this.heatSetpoint = 0.0f;
        this.recoverySetpoint = 0.0f;
        this.evaporatorInTemp = -1.0f;
        this.evaporatorOutTemp = -1.0f;
        this.condenserInTemp = -1.0f;
        this.condenserOutTemp = -1.0f;
        this.recoveryInTemp = -1.0f;
        this.recoveryOutTemp = -1.0f;
        this.compressorStatus1 = -1;
        this.compressorStatus2 = -1;
        this.compressorStatus3 = -1;
        this.compressorStatus4 = -1;
        this.reservedFloat1 = -1.0f;
        this.reservedFloat2 = -1.0f;
        this.reservedFloat3 = -1.0f;
        this.reservedFloat4 = -1.0f;
        this.reservedFloat5 = -1.0f;
        this.reservedFloat6 = -1.0f;
        this.reservedFloat7 = -1.0f;
        this.reservedFloat8 = -1.0f;
        this.reservedFloat9 = -1.0f;
        this.reservedFloat10 = -1.0f;
        this.reservedFloat11 = -1.0f;
        this.reservedFloat12 = -1.0f;
        this.inputRegisterFull = false;
        this.inputRegisterStructure = 0;
        this.partCFull = false;
        this.unitConfigType = 0;
        this.circuitCount = 0;
        this.compressorCount = 0;
        this.compressorType = 0;
        this.unitConfigStatus1 = 0;
        this.unitConfigStatus2 = 0;
        this.chillerLoad = 0.0f;
        this.heatpumpLoad = 0.0f;
        this.recoveryLoad = 0.0f;
        // Starts at 3; fromJson and copyPartCFrom overwrite it with the stored workMode value
        // whenever part C data is present.
        this.modelType = 3;
    }

    /**
     * Only codes 1, 4 and 8 get an icon from ResourceMapper; every other code gets the default
     * icon. For example, a raw 14 gives the default, while mapModeIndexFor(14) = 4 gives the
     * ResourceMapper icon for 4.
     */
    public static int getModeIcon(int i) {
        return (i == 1 || i == 4 || i == 8) ? ResourceMapper.getStatusIconRes(i) : R.drawable.heatpump_status_icon_default;
    }

    /**
     * Codes 3 and 7 share the cooling text. Any code without a case, such as 1, 5, 6, 9, a
     * negative value or anything above 16, falls to the unknown-mode string.
     */
    public static int getModeTextRes(int i) {
        switch (i) {
            case 2:
                return R.string.hvac_mode_cooling_recovery;
            case 3:
            case 7:
                return R.string.hvac_mode_cooling;
            case 4:
                return R.string.hvac_mode_heating;
            case 8:
                return R.string.hvac_mode_free_cooling;
            case 10:
                return R.string.hvac_mode_10;
            case 11:
                return R.string.hvac_mode_11;
            case 12:
                return R.string.hvac_mode_12;
            case 13:
                return R.string.hvac_mode_13;
            case 14:
                return R.string.hvac_mode_14;
            case 15:
                return R.string.hvac_mode_15;
            case 16:
                return R.string.hvac_mode_16;
            default:
                return R.string.heatpump_mode_unknown;
        }
    }

    /**
     * Folds raw codes into three groups. 3, 7, 8, 12 and 13 give 1; 4 and 14 give 4; 10 and 16
     * give 8; everything else gives -1. For example, 16 → 8 and 5 → -1.
     */
    public static int mapStatusCode(int i) {
        if (i == 7 || i == 3 || i == 8 || i == 3 || i == 3 || i == 12 || i == 13) {
            return 1;
        }
        if (i == 4 || i == 14) {
            return 4;
        }
        return (i == 10 || i == 16) ? 8 : -1;
    }

    /**
     * A null view or a negative code leaves the view unchanged; any code from 0 upward sets the
     * default icon.
     */
    public static void setModeIcon(ImageView imageView, int i) {
        if (imageView != null && i > -1) {
            imageView.setImageResource(R.drawable.heatpump_status_icon_default);
        }
    }

    /**
     * Does nothing for a null view or a negative code; otherwise it sets the text chosen by
     * getModeTextRes, so an unmapped code shows the unknown-mode string.
     */
    public static void setModeText(TextView textView, int i) {
        int modeTextRes;
        if (textView != null && i > -1 && (modeTextRes = getModeTextRes(i)) != -1) {
            textView.setText(modeTextRes);
        }
    }

    @Override
    public int mapWorkMode(int i) {
        if (i != 0) {
            return i != 65280 ? 0 : 1;
        }
        return 0;
    }

    @Override
    public int getFanSpeed() {
        return 0;
    }

    @Override
    public int mapFanSpeedCode(int i) {
        return 0;
    }

    @Override
    public int mapModeIndexFor(int i) {
        if (i == 3 || i == 7 || i == 2 || i == 8 || i == 12 || i == 13) {
            return 1;
        }
        if (i == 4 || i == 14) {
            return 4;
        }
        return (i == 16 || i == 10) ? 8 : i;
    }

    @Override
    public int getModeLabelIndex(int i) {
        return getModeIcon(i);
    }

    @Override
    public String getModeLabel(int i) {
        return DeviceState.getString2(getModeTextRes(i));
    }

    @Override
    public float getEntryWaterTemp() {
        return -1.0f;
    }

    @Override
    public float getSetTempFor(int i) {
        return super.getSetTempFor(i);
    }

    @Override
    public float[] getTempLimits() {
        int i = getModeIndex();
        if (i == 1) {
            return new float[]{5.0f, 25.0f};
        }
        return i == 4 ? new float[]{25.0f, 50.0f} : new float[]{5.0f, 25.0f};
    }

    @Override
    public float getLeaveWaterTemp() {
        return -1.0f;
    }

    @Override
    public List<NameValuePair> loadItems(Context context) {
        // Later steps read mainframeType, mainframeSeries and compressorNumber straight from this
        // controller, so one must be registered for this sessionId before rows are loaded.
        DeviceControllerObject device = ControllerManager.getInstance().findSmartDeviceControllerObject(this.sessionId);
        // The capacity of 10 is only a starting size. A Heatpump+Recovery unit of the W-W series
        // with compressorNumber "4" adds 18 rows: status, three setpoints, six temperatures, three
        // loads, the alarm and four compressors.
        List<NameValuePair> items = new ArrayList<>(10);
        // The nested ternary gives "--" unless inputRegisterFull is set. When it is set, fanSpeed
        // 0 shows 关闭 and any other value shows 开启.
        String systemStatusText = this.inputRegisterFull ? this.fanSpeed == 0 ? "关闭" : "开启" : "--";
        items.add(new NameValuePair("系统状态", systemStatusText));
        // The cool setpoint row is added for every mainframe type. Temperature rows depend on
        // stateValid and load rows on partCFull, so temperatures can show while the loads still
        // read "--".
        String coolSetpointText = this.stateValid ? DeviceState.formatTemperature(this.coolSetpoint) : "--";
        items.add(new NameValuePair("制冷设定水温", coolSetpointText));
        // mainframeType is matched with exact, case-sensitive equals. A value matching none of the
        // six branches adds no type-specific rows, leaving only status, cool setpoint, alarm and
        // compressor rows.
        if (device.mainframeType.equals("Chiller")) {
            String heatSetpointText = this.stateValid ? DeviceState.formatTemperature(this.heatSetpoint) : "--";
            items.add(new NameValuePair("制热设定水温", heatSetpointText));
            String evaporatorInTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorInTemp) : "--";
            items.add(new NameValuePair("蒸发器进水温度", evaporatorInTempText));
            String evaporatorOutTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorOutTemp) : "--";
            items.add(new NameValuePair("蒸发器出水温度", evaporatorOutTempText));
            // Only the W-W series adds condenser rows here; any other series shows the evaporator
            // pair alone.
            if (device.mainframeSeries.equals("W-W")) {
                String condenserInTempText = this.stateValid ? DeviceState.formatTemperature(this.condenserInTemp) : "--";
                items.add(new NameValuePair("冷凝器进水温度", condenserInTempText));
                String condenserOutTempText = this.stateValid ? DeviceState.formatTemperature(this.condenserOutTemp) : "--";
                items.add(new NameValuePair("冷凝器出水温度", condenserOutTempText));
            }
            // The load uses %.1f%% with the default locale, so 62.46 becomes "62.5%". The decimal
            // separator follows the device locale.
            String chillerLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.chillerLoad)) : "--";
            items.add(new NameValuePair("制冷负荷状态", chillerLoadText));
        } else if (device.mainframeType.equals("Chiller+Recovery")) {
            String recoverySetpointText = this.stateValid ? DeviceState.formatTemperature(this.recoverySetpoint) : "--";
            items.add(new NameValuePair("热回收设定水温", recoverySetpointText));
            if (device.mainframeSeries.equals("W-W")) {
                String evaporatorInTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorInTemp) : "--";
                items.add(new NameValuePair("蒸发器进水温度", evaporatorInTempText));
                String evaporatorOutTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorOutTemp) : "--";
                items.add(new NameValuePair("蒸发器出水温度", evaporatorOutTempText));
                String condenserInTempText = this.stateValid ? DeviceState.formatTemperature(this.condenserInTemp) : "--";
                items.add(new NameValuePair("冷凝器进水温度", condenserInTempText));
                String condenserOutTempText = this.stateValid ? DeviceState.formatTemperature(this.condenserOutTemp) : "--";
                items.add(new NameValuePair("冷凝器出水温度", condenserOutTempText));
                String recoveryInTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryInTemp) : "--";
                items.add(new NameValuePair("热回收器进水温度", recoveryInTempText));
                String recoveryOutTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryOutTemp) : "--";
                items.add(new NameValuePair("热回收器出水温度", recoveryOutTempText));
            } else {
                String evaporatorInTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorInTemp) : "--";
                items.add(new NameValuePair("蒸发器进水温度", evaporatorInTempText));
                String evaporatorOutTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorOutTemp) : "--";
                items.add(new NameValuePair("蒸发器出水温度", evaporatorOutTempText));
                String recoveryInTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryInTemp) : "--";
                items.add(new NameValuePair("热回收器进水温度", recoveryInTempText));
                String recoveryOutTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryOutTemp) : "--";
                items.add(new NameValuePair("热回收器出水温度", recoveryOutTempText));
            }
            String chillerLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.chillerLoad)) : "--";
            items.add(new NameValuePair("制冷负荷状态", chillerLoadText));
            String recoveryLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.recoveryLoad)) : "--";
            items.add(new NameValuePair("热回收负荷状态", recoveryLoadText));
        } else if (device.mainframeType.equals("CChiller+Freecooling")) {
            if (device.mainframeSeries.equals("A-W")) {
                String evaporatorInTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorInTemp) : "--";
                items.add(new NameValuePair("蒸发器进水温度", evaporatorInTempText));
                String evaporatorOutTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorOutTemp) : "--";
                items.add(new NameValuePair("蒸发器出水温度", evaporatorOutTempText));
            }
            String chillerLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.chillerLoad)) : "--";
            items.add(new NameValuePair("制冷负荷状态", chillerLoadText));
            // The free-cooling row depends on partCFull and then on isFreecoolingActive: 开启 when
            // the bit is set, 关闭 otherwise.
            String freecoolingText = this.partCFull ? isFreecoolingActive() ? "开启" : "关闭" : "--";
            items.add(new NameValuePair("自然冷却状态", freecoolingText));
        } else if (device.mainframeType.equals("Heatpump")) {
            String heatSetpointText = this.stateValid ? DeviceState.formatTemperature(this.heatSetpoint) : "--";
            items.add(new NameValuePair("制热设定水温", heatSetpointText));
            if (device.mainframeSeries.equals("A-W")) {
                String evaporatorInTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorInTemp) : "--";
                items.add(new NameValuePair("蒸发器进水温度", evaporatorInTempText));
                String evaporatorOutTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorOutTemp) : "--";
                items.add(new NameValuePair("蒸发器出水温度", evaporatorOutTempText));
            } else if (device.mainframeSeries.equals("W-W")) {
                String evaporatorInTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorInTemp) : "--";
                items.add(new NameValuePair("蒸发器进水温度", evaporatorInTempText));
                String evaporatorOutTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorOutTemp) : "--";
                items.add(new NameValuePair("蒸发器出水温度", evaporatorOutTempText));
                String condenserInTempText = this.stateValid ? DeviceState.formatTemperature(this.condenserInTemp) : "--";
                items.add(new NameValuePair("冷凝器进水温度", condenserInTempText));
                String condenserOutTempText = this.stateValid ? DeviceState.formatTemperature(this.condenserOutTemp) : "--";
                items.add(new NameValuePair("冷凝器出水温度", condenserOutTempText));
            }
            String chillerLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.chillerLoad)) : "--";
            items.add(new NameValuePair("制冷负荷状态", chillerLoadText));
            String heatpumpLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.heatpumpLoad)) : "--";
            items.add(new NameValuePair("制热负荷状态", heatpumpLoadText));
        } else if (device.mainframeType.equals("Heatpump+Recovery")) {
            String heatSetpointText = this.stateValid ? DeviceState.formatTemperature(this.heatSetpoint) : "--";
            items.add(new NameValuePair("制热设定水温", heatSetpointText));
            String recoverySetpointText = this.stateValid ? DeviceState.formatTemperature(this.recoverySetpoint) : "--";
            items.add(new NameValuePair("热回收设定水温", recoverySetpointText));
            if (device.mainframeSeries.equals("A-W")) {
                String evaporatorInTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorInTemp) : "--";
                items.add(new NameValuePair("蒸发器进水温度", evaporatorInTempText));
                String evaporatorOutTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorOutTemp) : "--";
                items.add(new NameValuePair("蒸发器出水温度", evaporatorOutTempText));
                String recoveryInTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryInTemp) : "--";
                items.add(new NameValuePair("热回收器进水温度", recoveryInTempText));
                String recoveryOutTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryOutTemp) : "--";
                items.add(new NameValuePair("热回收器出水温度", recoveryOutTempText));
            } else if (device.mainframeSeries.equals("W-W")) {
                String evaporatorInTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorInTemp) : "--";
                items.add(new NameValuePair("蒸发器进水温度", evaporatorInTempText));
                String evaporatorOutTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorOutTemp) : "--";
                items.add(new NameValuePair("蒸发器出水温度", evaporatorOutTempText));
                String condenserInTempText = this.stateValid ? DeviceState.formatTemperature(this.condenserInTemp) : "--";
                items.add(new NameValuePair("冷凝器进水温度", condenserInTempText));
                String condenserOutTempText = this.stateValid ? DeviceState.formatTemperature(this.condenserOutTemp) : "--";
                items.add(new NameValuePair("冷凝器出水温度", condenserOutTempText));
                String recoveryInTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryInTemp) : "--";
                items.add(new NameValuePair("热回收器进水温度", recoveryInTempText));
                String recoveryOutTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryOutTemp) : "--";
                items.add(new NameValuePair("热回收器出水温度", recoveryOutTempText));
            }
            String chillerLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.chillerLoad)) : "--";
            items.add(new NameValuePair("制冷负荷状态", chillerLoadText));
            String heatpumpLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.heatpumpLoad)) : "--";
            items.add(new NameValuePair("制热负荷状态", heatpumpLoadText));
            String recoveryLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.recoveryLoad)) : "--";
            items.add(new NameValuePair("热回收负荷状态", recoveryLoadText));
        } else if (device.mainframeType.equals("Energy Raiser")) {
            String recoverySetpointText = this.stateValid ? DeviceState.formatTemperature(this.recoverySetpoint) : "--";
            items.add(new NameValuePair("热回收设定水温", recoverySetpointText));
            if (device.mainframeSeries.equals("A-W")) {
                String evaporatorInTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorInTemp) : "--";
                items.add(new NameValuePair("蒸发器进水温度", evaporatorInTempText));
                String evaporatorOutTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorOutTemp) : "--";
                items.add(new NameValuePair("蒸发器出水温度", evaporatorOutTempText));
                String recoveryInTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryInTemp) : "--";
                items.add(new NameValuePair("热回收器进水温度", recoveryInTempText));
                String recoveryOutTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryOutTemp) : "--";
                items.add(new NameValuePair("热回收器出水温度", recoveryOutTempText));
            } else if (device.mainframeSeries.equals("W-W")) {
                String evaporatorInTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorInTemp) : "--";
                items.add(new NameValuePair("蒸发器进水温度", evaporatorInTempText));
                String evaporatorOutTempText = this.stateValid ? DeviceState.formatTemperature(this.evaporatorOutTemp) : "--";
                items.add(new NameValuePair("蒸发器出水温度", evaporatorOutTempText));
                String condenserInTempText = this.stateValid ? DeviceState.formatTemperature(this.condenserInTemp) : "--";
                items.add(new NameValuePair("冷凝器进水温度", condenserInTempText));
                String condenserOutTempText = this.stateValid ? DeviceState.formatTemperature(this.condenserOutTemp) : "--";
                items.add(new NameValuePair("冷凝器出水温度", condenserOutTempText));
                String recoveryInTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryInTemp) : "--";
                items.add(new NameValuePair("热回收器进水温度", recoveryInTempText));
                String recoveryOutTempText = this.stateValid ? DeviceState.formatTemperature(this.recoveryOutTemp) : "--";
                items.add(new NameValuePair("热回收器出水温度", recoveryOutTempText));
            }
            String chillerLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.chillerLoad)) : "--";
            items.add(new NameValuePair("制冷负荷状态", chillerLoadText));
            String heatpumpLoadText = this.partCFull ? String.format("%.1f%%", Float.valueOf(this.heatpumpLoad)) : "--";
            items.add(new NameValuePair("制热负荷状态", heatpumpLoadText));
        }
        // The alarm code is shown as its plain decimal value, and as "--" until partCFull is set.
        String alarmCodeText = this.partCFull ? String.valueOf(this.alarmCode) : "--";
        items.add(new NameValuePair("报警代码", alarmCodeText));
        // compressorNumber is compared as a string, "1" to "4", to decide how many compressor rows
        // appear; any other text, such as "0" or "5", adds none. Each row reads position 2 of its
        // status word through ByteUtils.extractBit: 0 shows 关闭, anything else 开启.
        if (device.compressorNumber.equals("1")) {
            String compressorStatus1Text = this.partCFull ? ByteUtils.extractBit(this.compressorStatus1, 2) == 0 ? "关闭" : "开启" : "--";
            items.add(new NameValuePair("压缩机1状态", compressorStatus1Text));
        } else if (device.compressorNumber.equals("2")) {
            String compressorStatus1Text = this.partCFull ? ByteUtils.extractBit(this.compressorStatus1, 2) == 0 ? "关闭" : "开启" : "--";
            items.add(new NameValuePair("压缩机1状态", compressorStatus1Text));
            String compressorStatus2Text = this.partCFull ? ByteUtils.extractBit(this.compressorStatus2, 2) == 0 ? "关闭" : "开启" : "--";
            items.add(new NameValuePair("压缩机2状态", compressorStatus2Text));
        } else if (device.compressorNumber.equals("3")) {
            String compressorStatus1Text = this.partCFull ? ByteUtils.extractBit(this.compressorStatus1, 2) == 0 ? "关闭" : "开启" : "--";
            items.add(new NameValuePair("压缩机1状态", compressorStatus1Text));
            String compressorStatus2Text = this.partCFull ? ByteUtils.extractBit(this.compressorStatus2, 2) == 0 ? "关闭" : "开启" : "--";
            items.add(new NameValuePair("压缩机2状态", compressorStatus2Text));
            String compressorStatus3Text = this.partCFull ? ByteUtils.extractBit(this.compressorStatus3, 2) == 0 ? "关闭" : "开启" : "--";
            items.add(new NameValuePair("压缩机3状态", compressorStatus3Text));
        } else if (device.compressorNumber.equals("4")) {
            String compressorStatus1Text = this.partCFull ? ByteUtils.extractBit(this.compressorStatus1, 2) == 0 ? "关闭" : "开启" : "--";
            items.add(new NameValuePair("压缩机1状态", compressorStatus1Text));
            String compressorStatus2Text = this.partCFull ? ByteUtils.extractBit(this.compressorStatus2, 2) == 0 ? "关闭" : "开启" : "--";
            items.add(new NameValuePair("压缩机2状态", compressorStatus2Text));
            String compressorStatus3Text = this.partCFull ? ByteUtils.extractBit(this.compressorStatus3, 2) == 0 ? "关闭" : "开启" : "--";
            items.add(new NameValuePair("压缩机3状态", compressorStatus3Text));
            String compressorStatus4Text = this.partCFull ? ByteUtils.extractBit(this.compressorStatus4, 2) == 0 ? "关闭" : "开启" : "--";
            items.add(new NameValuePair("压缩机4状态", compressorStatus4Text));
        }
        return items;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Builds on the base JSON, then always writes both flags but writes each group only when
        // its flag is true. fromJson reads back exactly these key spellings, including
        // "input_register_01_struction", so renaming a key on one side alone loses that value.
        JSONObject json = super.toJson();
        json.put("input_register_01_is_full", this.inputRegisterFull);
        if (this.inputRegisterFull) {
            json.put("input_register_01_fullStateByteHexString", this.inputRegisterStateHex);
            json.put("input_register_01_struction", this.inputRegisterStructure);
            // fanSpeed is stored under systemSwitchStatus, and fromJson reads that key back into
            // fanSpeed.
            json.put("systemSwitchStatus", this.fanSpeed);
        }
        json.put("partC_is_full", this.partCFull);
        if (this.partCFull) {
            json.put("partC_fullStateByteHexString", this.partCStateHex);
            json.put("type_of_unit_configuration", this.unitConfigType);
            json.put("circuits", this.circuitCount);
            json.put("compressors", this.compressorCount);
            json.put("type_of_compressors", this.compressorType);
            json.put("unit_configuration_status_1_structure", this.unitConfigStatus1);
            json.put("unit_configuration_status_2_structure", this.unitConfigStatus2);
            // modelType is written under workMode, which fromJson and copyPartCFrom treat as part
            // of the part C group.
            json.put("workMode", this.modelType);
            json.put("compressor_1_status_structure", this.compressorStatus1);
            json.put("compressor_2_status_structure", this.compressorStatus2);
            json.put("compressor_3_status_structure", this.compressorStatus3);
            json.put("compressor_4_status_structure", this.compressorStatus4);
            json.put("alarm_code", this.alarmCode);
            // The float loads widen to double when put. 62.5f is stored exactly, but 0.1f is
            // stored as 0.10000000149011612.
            json.put("chiller_load", this.chillerLoad);
            json.put("heatpump_load", this.heatpumpLoad);
            json.put("recovery_load", this.recoveryLoad);
        }
        return json;
    }

    @Override
    public void applySetting(CommandList.Command command) {
        int id = command.id;
        if (id == R.id.command_set_temp_2) {
            this.heatSetpoint = command.progress;
        } else if (id == R.id.command_set_temp_3) {
            this.recoverySetpoint = command.progress;
        } else {
            this.coolSetpoint = command.progress;
        }
    }

    /**
     * Copies the fields that toJson writes under inputRegisterFull, together with the flag itself.
     * Part C data, setpoints and temperatures on this object are left as they are.
     */
    public void copyInputRegisterFrom(HvacUnitStatus hvacUnitStatus) {
        this.inputRegisterStructure = hvacUnitStatus.inputRegisterStructure;
        this.inputRegisterFull = hvacUnitStatus.inputRegisterFull;
        this.fanSpeed = hvacUnitStatus.fanSpeed;
        this.inputRegisterStateHex = hvacUnitStatus.inputRegisterStateHex;
    }

    /**
     * Copies every field that toJson writes under partCFull, including modelType and the flag.
     * Input-register fields, setpoints and temperatures are left as they are.
     */
    public void copyPartCFrom(HvacUnitStatus hvacUnitStatus) {
        this.unitConfigType = hvacUnitStatus.unitConfigType;
        this.circuitCount = hvacUnitStatus.circuitCount;
        this.compressorCount = hvacUnitStatus.compressorCount;
        this.compressorType = hvacUnitStatus.compressorType;
        this.unitConfigStatus1 = hvacUnitStatus.unitConfigStatus1;
        this.unitConfigStatus2 = hvacUnitStatus.unitConfigStatus2;
        this.modelType = hvacUnitStatus.modelType;
        this.compressorStatus1 = hvacUnitStatus.compressorStatus1;
        this.compressorStatus2 = hvacUnitStatus.compressorStatus2;
        this.compressorStatus3 = hvacUnitStatus.compressorStatus3;
        this.compressorStatus4 = hvacUnitStatus.compressorStatus4;
        this.alarmCode = hvacUnitStatus.alarmCode;
        this.chillerLoad = hvacUnitStatus.chillerLoad;
        this.heatpumpLoad = hvacUnitStatus.heatpumpLoad;
        this.recoveryLoad = hvacUnitStatus.recoveryLoad;
        this.partCFull = hvacUnitStatus.partCFull;
        this.partCStateHex = hvacUnitStatus.partCStateHex;
    }

    /**
     * True only when ByteUtils.extractBit returns 1 for position 3 of unitConfigStatus1; any other
     * result counts as inactive.
     */
    public boolean isFreecoolingActive() {
        return ByteUtils.extractBit(this.unitConfigStatus1, 3) == 1;
    }

    @Override
    public void fromJson(JSONObject jSONObject) {
        super.fromJson(jSONObject);
        boolean isInputRegisterFull = jSONObject.optBoolean("input_register_01_is_full", false);
        this.inputRegisterFull = isInputRegisterFull;
        if (isInputRegisterFull) {
            this.inputRegisterStateHex = jSONObject.optString("input_register_01_fullStateByteHexString", "");
            // optInt without a default yields 0 when the key is missing or not numeric.
            this.inputRegisterStructure = jSONObject.optInt("input_register_01_struction");
            // A missing systemSwitchStatus becomes 0, which loadItems shows as 关闭.
            this.fanSpeed = jSONObject.optInt("systemSwitchStatus", 0);
        }
        boolean isPartCFull = jSONObject.optBoolean("partC_is_full", false);
        this.partCFull = isPartCFull;
        if (isPartCFull) {
            this.partCStateHex = jSONObject.optString("partC_fullStateByteHexString", "");
            // Each part C integer below also falls back to 0 when its key is missing, so
            // compressor words lose their -1 default once partC_is_full is true.
            this.unitConfigType = jSONObject.optInt("type_of_unit_configuration");
            this.circuitCount = jSONObject.optInt("circuits");
            this.compressorCount = jSONObject.optInt("compressors");
            this.compressorType = jSONObject.optInt("type_of_compressors");
            this.unitConfigStatus1 = jSONObject.optInt("unit_configuration_status_1_structure");
            this.unitConfigStatus2 = jSONObject.optInt("unit_configuration_status_2_structure");
            this.modelType = jSONObject.optInt("workMode");
            this.compressorStatus1 = jSONObject.optInt("compressor_1_status_structure");
            this.compressorStatus2 = jSONObject.optInt("compressor_2_status_structure");
            this.compressorStatus3 = jSONObject.optInt("compressor_3_status_structure");
            this.compressorStatus4 = jSONObject.optInt("compressor_4_status_structure");
            this.alarmCode = jSONObject.optInt("alarm_code");
            // The loads are read with optDouble, so any fractional part in the JSON is kept. A
            // stored value of 62.5 comes back as 62.5.
            this.chillerLoad = (float) jSONObject.optDouble("chiller_load", 0.0d);
            this.heatpumpLoad = (float) jSONObject.optDouble("heatpump_load", 0.0d);
            this.recoveryLoad = (float) jSONObject.optDouble("recovery_load", 0.0d);
        }
    }

    @Override
    public float getTempFor(int mode, int commandId) {
        if (commandId == R.id.command_set_temp) {
            return this.coolSetpoint;
        }
        if (commandId == R.id.command_set_temp_2) {
            return this.heatSetpoint;
        }
        if (commandId == R.id.command_set_temp_3) {
            return this.recoverySetpoint;
        }
        return super.getTempFor(mode, commandId);
    }
}
