/*
 * Builds the option list for a grid menu from a device state. For certain state types, it sets
 * each speed value 0 to 3 on the heat pump state, reads back the level that speed maps to, and
 * turns each level into an item with a label and an icon. The finished list goes through the
 * onItemsReady hook and then into setItems. show stores the controller before it builds.
 */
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

public class ChoiceMenu extends TextMenuAdapter {
    private DeviceControllerObject device;

    public ChoiceMenu(Context context) {
        super(context);
    }

    protected int getIconRes(int level) {
        return ResourceMapper.getImageResId(level);
    }

    public int getLabelRes(int level) {
        return ResourceMapper.getLabelResId(level);
    }

    public void buildItems(DeviceState deviceState) {
        ArrayList listItems;
        int i = 0;
        listItems = new ArrayList(10);
        // Only these three state types produce items. Any other state, null included, leaves the
        // list empty, but that list still goes to onItemsReady and setItems.
        if (((deviceState instanceof TemperatureRegister)) || ((deviceState instanceof DeviceStatus)) || ((deviceState instanceof SensorReadings))) {
            int[] speeds = {0, 1, 2, 3};
            int speedCount = speeds.length;

            int k;
            for (k = 0; k < speedCount; k++) {
                int speed = speeds[k];
                // An item is added only when the state is also a HeatPumpBase, because speedLevel
                // has to be set on it. i counts only the items that were added, so indices run 0,
                // 1, 2 without gaps.
                if ((deviceState instanceof HeatPumpBase)) {
                    HeatPumpBase heatPump = (HeatPumpBase) deviceState;
                    // Select the speed, then read back the level it maps to
                    heatPump.speedLevel = speed;
                    int level = heatPump.getSpeedLevel();
                    // The level picks the label and the icon. The speed itself is stored as the
                    // item's value below.
                    ListItem li = new ListItem(R.id.command_system_mode, level, i, context.getString(getLabelRes(level)));
                    li.icon = this.context.getResources().getDrawable(getIconRes(level));
                    li.value = speed;
                    listItems.add(li);
                    i++;
                }
            }
            // -1 means no column count has been chosen yet. Four columns are set only as a
            // default, and a count set earlier is kept.
            if (columnCount == -1) {
                setColumnCount(4);
            }
        }
        int protocol;
        if (deviceState != null) {
            protocol = deviceState.deviceProtocol;
        } else {
            // When there is no state, 199 is passed to onItemsReady as the protocol.
            protocol = 199;
        }
        onItemsReady(protocol, listItems);
        setItems(listItems);
    }

    public void show(DeviceState deviceState, DeviceControllerObject device) {
        this.device = device;
        buildItems(deviceState);
    }

    /**
     * Hook that receives the finished list before it is shown. It is empty here, so a subclass can
     * change the list in place before setItems runs.
     */
    protected void onItemsReady(int protocol, List<ListItem> listItems) {
    }
}
