/*
 * Water-temperature variant of the heat-pump state. Raw work mode 0 maps to 0 and all else to 1.
 * Raw modes 16384 and 32768 (bits 14 and 15) map to mode indices 1 and 4, with everything else 1.
 * Temperature limits follow the mode index. Setpoint reads return the entry water temperature for
 * any mode, setpoint writes throw, and fault text comes from an optional
 * ErrorDescHelper.ErrorDesc.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.command.ErrorDescHelper;
import app.device.command.ItemLoader;
import app.device.command.NameValuePair;

public class WaterTempStatus extends HeatPumpTempBase implements ItemLoader {
    /**
     * Null until assigned; getDisplayValue then returns empty text.
     */
    public ErrorDescHelper.ErrorDesc textSource;

    public WaterTempStatus() {
        super(60);
    }

    @Override
    public int mapWorkMode(int mode) {
        return mode == 0 ? 0 : 1;
    }

    @Override
    public int mapFanSpeedCode(int fanSpeed) {
        return -1;
    }

    @Override
    public int mapModeIndexFor(int mode) {
        // Compared as whole values, so a word with other bits also set, such as 16385, falls to
        // the default index 1.
        if (mode == 16384) {
            return 1;
        } else {
            return mode == 32768 ? 4 : 1;
        }
    }

    @Override
    public float getSetTempFor(int mode) {
        return this.entryWaterTemp;
    }

    @Override
    public float[] getTempLimits() {
        int mode = this.getModeIndex();
        if (mode == 1) {
            return new float[]{10.0F, 25.0F, 10.0F};
        } else if (mode == 4 || mode == 6) {
            return new float[]{25.0F, 50.0F, 25.0F};
        }

        // Any other index falls back to 5 to 30 with ResourceMapper.defaultTemperature as the
        // default.
        return new float[]{5.0F, 30.0F, ResourceMapper.defaultTemperature};
    }

    @Override
    public List<NameValuePair> loadItems(Context context) {
        // Rows in fixed order: power, mode, entry and leave water temperatures, then the status
        // row.
        List<NameValuePair> list = new ArrayList<>(10);
        list.add(new NameValuePair("系统状态", this.isPowerOn() ? "开启" : "关闭"));
        list.add(new NameValuePair("模式", ResourceMapper.getFaultText(context, this.getModeIndex())));
        list.add(new NameValuePair("进水温度", DeviceState.formatTemperature(this.getEntryWaterTemp())));
        list.add(new NameValuePair("出水温度", DeviceState.formatTemperature(this.getLeaveWaterTemp())));
        String fault = this.getDisplayValue();
        // Empty status text, as with a null textSource, is replaced by
        // DeviceState.getDefaultText().
        if (!TextUtils.isEmpty(fault)) {
            list.add(new NameValuePair(DeviceState.getString2(R.string.status_display), fault));
        } else {
            list.add(new NameValuePair(DeviceState.getString2(R.string.status_display), DeviceState.getDefaultText()));
        }

        return list;
    }

    @Override
    public void setTempFor(int mode, float temp) {
        // Setpoints cannot be written on this type; every call throws RuntimeException whatever
        // the arguments.
        throw new RuntimeException("Not Support setHostSetTemp()");
    }

    @Override
    public String getDisplayValue() {
        return this.textSource != null ? this.textSource.getDescription(false) : "";
    }
}
