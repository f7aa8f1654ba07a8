package app.options;

import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.heatpump.DeviceStatus;
import app.heatpump.HeatPumpBase;
import app.heatpump.ResourceMapper;
import app.heatpump.SensorReadings;
import app.heatpump.TemperatureRegister;

import app.menu.ListItem;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import com.jalrolor.app.smartlink.R;

/**
 * Grid menu of four speed choices for heat-pump states; each entry's label and icon come from the
 * level the device reports for that speed.
 */
public class ChoiceMenu extends TextMenuAdapter {
    private DeviceControllerObject listener;

    public ChoiceMenu(Context paramContext) {
        super(paramContext);
    }

    protected int getIconRes(int paramInt) {
        return ResourceMapper.getImageResId(paramInt);
    }

    public int getLabelRes(int paramInt) {
        return ResourceMapper.getLabelResId(paramInt);
    }

    public void buildItems(DeviceState paramDeviceState) {
        ArrayList localArrayList;
        int i = 0;
        localArrayList = new ArrayList(10);
        // Only these three state types get entries; any other type, or null, yields an empty list
        // that is still handed to onItemsReady and setItems.
        if (((paramDeviceState instanceof TemperatureRegister)) || ((paramDeviceState instanceof DeviceStatus)) || ((paramDeviceState instanceof SensorReadings))) {
            int[] arrayOfInt = {0, 1, 2, 3};
            int i2 = arrayOfInt.length;

            int k;
            for (k = 0; k < i2; k++) {
                int paramInt2 = arrayOfInt[k];
                // A state that passes the check above but is not a HeatPumpBase adds nothing, so
                // the list can be shorter than four.
                if ((paramDeviceState instanceof HeatPumpBase)) {
                    HeatPumpBase heatPump = (HeatPumpBase) paramDeviceState;
                    // Select the speed, then read back the level it maps to
                    heatPump.speedLevel = paramInt2;
                    int level = heatPump.getSpeedLevel();
                    // The counter i counts only added items, so indexes stay contiguous even when
                    // some speeds are skipped.
                    ListItem li = new ListItem(R.id.command_system_mode, level, i, context.getString(getLabelRes(level)));
                    li.icon = this.context.getResources().getDrawable(getIconRes(level));
                    li.value = paramInt2;
                    localArrayList.add(li);
                    i++;
                }
            }
            // Four columns are set only when no column count was chosen yet; a count chosen by the
            // caller is kept.
            if (columnCount == -1) {
                setColumnCount(4);
            }
        }
        int paramInt;
        if (paramDeviceState != null) {
            paramInt = paramDeviceState.deviceProtocol;
        } else {
            // 199 is what onItemsReady receives when there is no state.
            paramInt = 199;
        }
        onItemsReady(paramInt, localArrayList);
        setItems(localArrayList);
    }

    public void show(DeviceState paramDeviceState, DeviceControllerObject paramDeviceControllerObject) {
        this.listener = paramDeviceControllerObject;
        buildItems(paramDeviceState);
    }

    protected void onItemsReady(int paramInt, List<ListItem> paramList) {
    }
}
