/*
 * Builds the list of wind-speed choices for a device from a fixed table for each protocol number.
 * Each entry is made by createItem from a level, which picks the label and the icon, a raw speed
 * value stored on the item, and its position. Some protocols branch further on the state's sub
 * mode, mode index or extra flags. showItems builds the list, passes it to onItemsReady and then
 * to setItems; show stores the controller first.
 */
package app.options;

import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.heatpump.DeviceStatus;
import app.heatpump.HeatPumpBase;
import app.heatpump.ModbusLevelController;
import app.heatpump.ResourceMapper;
import app.heatpump.SensorStorageStatus;
import app.heatpump.TemperatureRegister;

import app.menu.ListItem;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import com.jalrolor.app.smartlink.R;

public class MenuItemFactory extends TextMenuAdapter {
    private DeviceControllerObject listener;

    public MenuItemFactory(Context context) {
        super(context);
    }

    /**
     * level picks the label and icon, speed is stored as the item's value, and index is the item
     * index.
     */
    public static ListItem createItem(Context context, int level, int speed, int index) {
        // Every item uses the command_wind_speed id. The label and the icon come from the same
        // level, so they always belong together.
        ListItem item = new ListItem(R.id.command_wind_speed, level, index, context.getString(getLabelRes(level)));
        item.icon = context.getResources().getDrawable(getIconRes(level));
        item.value = speed;
        return item;
    }

    /**
     * deviceState must not be null, because deviceProtocol is read at once. A protocol not
     * listed here returns an empty list. The controller argument is never read here.
     */
    public static List<ListItem> buildItems(Context context, DeviceState deviceState, DeviceControllerObject controller) {
        ArrayList items;
        items = new ArrayList(10);
        // Protocols 1 and 8 go to the last branch and protocols 2 and 9 to the branch before it;
        // every other protocol is matched in the chain below.
        if ((deviceState.deviceProtocol != 1) && (deviceState.deviceProtocol != 8)) {
            if ((deviceState.deviceProtocol != 2) && (deviceState.deviceProtocol != 9)) {
                // Each createItem call reads (level, speed, index). For example, protocol 14
                // offers levels 1, 2 and 3, whose speed values are 3, 1 and 2.
                if (deviceState.deviceProtocol == 14) {
                    items.add(createItem(context, 1, 3, 0));
                    items.add(createItem(context, 2, 1, 1));
                    items.add(createItem(context, 3, 2, 2));
                } else if (deviceState.deviceProtocol == 16) {
                    items.add(createItem(context, 0, 3, 0));
                    items.add(createItem(context, 1, 2, 1));
                    items.add(createItem(context, 2, 1, 2));
                    items.add(createItem(context, 3, 0, 3));
                } else if (deviceState.deviceProtocol == 17) {
                    // A protocol 17 state must be a SensorStorageStatus, or this cast throws
                    // ClassCastException.
                    HeatPumpBase heatPump = (SensorStorageStatus) deviceState;
                    int i = heatPump.subMode;
                    // Sub modes 0 and 2 depend on whether the mode index is 3. Sub mode 1 always
                    // gives three levels, and any other sub mode leaves the list empty.
                    if (i == 0) {
                        if (heatPump.getModeIndex() == 3) {
                            items.add(createItem(context, 1, 0, 0));
                            items.add(createItem(context, 2, 1, 1));
                            items.add(createItem(context, 3, 2, 2));
                        } else {
                            items.add(createItem(context, 0, 3, 0));
                        }
                    } else if (i == 1) {
                        items.add(createItem(context, 1, 0, 0));
                        items.add(createItem(context, 2, 1, 1));
                        items.add(createItem(context, 3, 2, 2));
                    } else if (i == 2) {
                        // In sub mode 2, mode index 3 leaves out level 0. Other modes add level 0
                        // with speed 3 in front of the same three entries, moving their indices up
                        // by one.
                        if (heatPump.getModeIndex() == 3) {
                            items.add(createItem(context, 1, 0, 0));
                            items.add(createItem(context, 2, 1, 1));
                            items.add(createItem(context, 3, 2, 2));
                        } else {
                            items.add(createItem(context, 0, 3, 0));
                            items.add(createItem(context, 1, 0, 1));
                            items.add(createItem(context, 2, 1, 2));
                            items.add(createItem(context, 3, 2, 3));
                        }
                    }
                } else if (deviceState.deviceProtocol == 39) {
                    // Speeds here do not follow the level order: level 0 sends 8 and level 3 sends
                    // 4.
                    items.add(createItem(context, 0, 8, 0));
                    items.add(createItem(context, 1, 1, 1));
                    items.add(createItem(context, 2, 2, 2));
                    items.add(createItem(context, 3, 4, 3));
                } else if (deviceState.deviceProtocol == 66) {
                    items.add(createItem(context, 0, 4, 0));
                    items.add(createItem(context, 1, 1, 1));
                    items.add(createItem(context, 2, 2, 2));
                    items.add(createItem(context, 3, 3, 3));
                } else if (deviceState.deviceProtocol == 71) {
                    items.add(createItem(context, 0, 0, 0));
                    items.add(createItem(context, 1, 1, 1));
                    items.add(createItem(context, 2, 2, 2));
                    items.add(createItem(context, 3, 3, 3));
                } else if (deviceState.deviceProtocol == 88) {
                    items.add(createItem(context, 0, 1, 0));
                    items.add(createItem(context, 1, 3, 1));
                    items.add(createItem(context, 2, 4, 2));
                    items.add(createItem(context, 3, 5, 3));
                } else if (deviceState.deviceProtocol == 91) {
                    items.add(createItem(context, 4, 1, 0));
                    items.add(createItem(context, 1, 2, 1));
                    items.add(createItem(context, 2, 4, 2));
                    items.add(createItem(context, 3, 6, 3));
                } else if (deviceState.deviceProtocol == 93) {
                    // Protocol 93 speeds are steps of 16, from 16 at index 0 to 80 at index 4.
                    items.add(createItem(context, 4, 16, 0));
                    items.add(createItem(context, 1, 32, 1));
                    items.add(createItem(context, 2, 48, 2));
                    items.add(createItem(context, 3, 64, 3));
                    items.add(createItem(context, 5, 80, 4));
                } else if (deviceState.deviceProtocol == 94) {
                    // A protocol 94 state that is not a HeatPumpBase leaves the list empty. Mode
                    // index 3 gives five entries; any other mode gives nine entries with speeds 1
                    // to 9 in order.
                    if ((deviceState instanceof HeatPumpBase)) {
                        if (((HeatPumpBase) deviceState).getModeIndex() == 3) {
                            items.add(createItem(context, 1, 1, 0));
                            items.add(createItem(context, 2, 2, 1));
                            items.add(createItem(context, 3, 3, 2));
                            items.add(createItem(context, 4, 8, 3));
                            items.add(createItem(context, 5, 9, 4));
                        } else {
                            items.add(createItem(context, 1, 1, 0));
                            items.add(createItem(context, 2, 2, 1));
                            items.add(createItem(context, 3, 3, 2));
                            items.add(createItem(context, 8, 4, 3));
                            items.add(createItem(context, 7, 5, 4));
                            items.add(createItem(context, 6, 6, 5));
                            items.add(createItem(context, 0, 7, 6));
                            items.add(createItem(context, 4, 8, 7));
                            items.add(createItem(context, 5, 9, 8));
                        }
                    }
                } else if (deviceState.deviceProtocol == 98) {
                    // Protocol 98 gives items only for a ModbusLevelController. Levels 0 and 1
                    // both carry speed 1.
                    if ((deviceState instanceof ModbusLevelController)) {
                        items.add(createItem(context, 0, 1, 0));
                        items.add(createItem(context, 1, 1, 1));
                        items.add(createItem(context, 2, 2, 2));
                        items.add(createItem(context, 3, 3, 3));
                    }
                } else if (deviceState.deviceProtocol == 105) {
                    items.add(createItem(context, 0, 12, 0));
                    items.add(createItem(context, 1, 9, 1));
                    items.add(createItem(context, 2, 10, 2));
                    items.add(createItem(context, 3, 11, 3));
                } else if (deviceState.deviceProtocol == 110) {
                    items.add(createItem(context, 0, 0, 0));
                    items.add(createItem(context, 4, 1, 1));
                    items.add(createItem(context, 1, 2, 2));
                    items.add(createItem(context, 2, 3, 3));
                    items.add(createItem(context, 3, 4, 4));
                    items.add(createItem(context, 5, 5, 5));
                } else if (deviceState.deviceProtocol == 111) {
                    items.add(createItem(context, 1, 1, 0));
                    items.add(createItem(context, 2, 2, 1));
                    items.add(createItem(context, 3, 3, 2));
                    items.add(createItem(context, 0, 4, 3));
                } else if (deviceState.deviceProtocol == 113) {
                    items.add(createItem(context, 4, 1, 0));
                    items.add(createItem(context, 1, 2, 1));
                    items.add(createItem(context, 2, 3, 2));
                    items.add(createItem(context, 3, 4, 3));
                    items.add(createItem(context, 5, 5, 4));
                }
            } else {
                // Protocols 2 and 9 require a DeviceStatus. extraFlags 0, 1, 2 and 3 give four,
                // one, two and one entries; any other value gives none.
                int i = ((DeviceStatus) deviceState).extraFlags;
                if (i == 0) {
                    items.add(createItem(context, 0, 0, 0));
                    items.add(createItem(context, 1, 3, 1));
                    items.add(createItem(context, 2, 2, 2));
                    items.add(createItem(context, 3, 1, 3));
                } else if (i == 1) {
                    items.add(createItem(context, 3, 1, 0));
                } else if (i == 2) {
                    items.add(createItem(context, 1, 3, 0));
                    items.add(createItem(context, 2, 2, 1));
                } else if (i == 3) {
                    items.add(createItem(context, 1, 3, 0));
                }
            }
        } else {
            // Protocols 1 and 8 require a TemperatureRegister. Sub mode 0 gives four levels with
            // speeds counting down from 3 to 0, sub mode 1 gives only level 3, sub mode 2 gives
            // levels 1 and 2, and sub mode 3 gives only level 1.
            int i = ((TemperatureRegister) deviceState).subMode;
            if (i == 0) {
                items.add(createItem(context, 0, 3, 0));
                items.add(createItem(context, 1, 2, 1));
                items.add(createItem(context, 2, 1, 2));
                items.add(createItem(context, 3, 0, 3));
            } else if (i == 1) {
                items.add(createItem(context, 3, 0, 0));
            } else if (i == 2) {
                items.add(createItem(context, 1, 2, 0));
                items.add(createItem(context, 2, 1, 1));
            } else if (i == 3) {
                items.add(createItem(context, 1, 2, 0));
            }
        }
        return items;
    }

    /**
     * Unlike ChoiceMenu, these static lookups use getIconResId and getTextResId, so the same level
     * can map to different resources in the two menus.
     */
    protected static int getIconRes(int level) {
        return ResourceMapper.getIconResId(level);
    }

    protected static int getLabelRes(int level) {
        return ResourceMapper.getTextResId(level);
    }

    public void showItems(DeviceState deviceState) {
        List items = buildItems(getContext(), deviceState, this.listener);
        int protocol;
        if (deviceState != null) {
            protocol = deviceState.deviceProtocol;
        } else {
            // As in ChoiceMenu, 199 is passed as the protocol when there is no state.
            protocol = 199;
        }
        onItemsReady(protocol, items);
        setItems(items);
    }

    public void show(DeviceState deviceState,
                     DeviceControllerObject controller) {
        this.listener = controller;
        showItems(deviceState);
    }

    /**
     * Empty hook that receives the built list before setItems; a subclass can change the list in
     * place here.
     */
    protected void onItemsReady(int protocol, List<ListItem> items) {
    }
}
