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

/**
 * Builds the speed menu from a fixed table per deviceProtocol: each entry pairs a display level, a
 * speed value sent back on selection, and its position.
 */
public class MenuItemFactory extends TextMenuAdapter {
    private DeviceControllerObject listener;

    public MenuItemFactory(Context paramContext) {
        super(paramContext);
    }

    /**
     * paramInt1 picks the label and icon, paramInt2 is stored as the speed, and paramInt3 is the
     * item index.
     */
    public static ListItem createItem(Context cnt, int paramInt1, int paramInt2, int paramInt3) {
        ListItem localListItem = new ListItem(R.id.command_wind_speed, paramInt1, paramInt3, cnt.getString(getLabelRes(paramInt1)));
        localListItem.icon = cnt.getResources().getDrawable(getIconRes(paramInt1));
        localListItem.value = paramInt2;
        return localListItem;
    }

    /**
     * paramDeviceState must not be null, because deviceProtocol is read at once. A protocol not
     * listed here returns an empty list. The controller argument is never read here.
     */
    public static List<ListItem> buildItems(Context paramContext, DeviceState paramDeviceState, DeviceControllerObject paramDeviceControllerObject) {
        ArrayList localArrayList;
        localArrayList = new ArrayList(10);
        // Protocols 1 and 8 are read as TemperatureRegister and 2 and 9 as DeviceStatus; a state
        // of another type throws ClassCastException there.
        if ((paramDeviceState.deviceProtocol != 1) && (paramDeviceState.deviceProtocol != 8)) {
            if ((paramDeviceState.deviceProtocol != 2) && (paramDeviceState.deviceProtocol != 9)) {
                // In protocol 14 the display levels run 1 to 3 while speeds run 3, 1, 2, so
                // position and speed differ.
                if (paramDeviceState.deviceProtocol == 14) {
                    localArrayList.add(createItem(paramContext, 1, 3, 0));
                    localArrayList.add(createItem(paramContext, 2, 1, 1));
                    localArrayList.add(createItem(paramContext, 3, 2, 2));
                } else if (paramDeviceState.deviceProtocol == 16) {
                    localArrayList.add(createItem(paramContext, 0, 3, 0));
                    localArrayList.add(createItem(paramContext, 1, 2, 1));
                    localArrayList.add(createItem(paramContext, 2, 1, 2));
                    localArrayList.add(createItem(paramContext, 3, 0, 3));
                } else if (paramDeviceState.deviceProtocol == 17) {
                    // Protocol 17 requires a SensorStorageStatus, and subMode chooses the set.
                    // subMode 0 or 2 with mode index 3 gives levels 1 to 3 only. Other subMode
                    // values give an empty list.
                    HeatPumpBase heatPump = (SensorStorageStatus) paramDeviceState;
                    int i = heatPump.subMode;
                    if (i == 0) {
                        if (heatPump.getModeIndex() == 3) {
                            localArrayList.add(createItem(paramContext, 1, 0, 0));
                            localArrayList.add(createItem(paramContext, 2, 1, 1));
                            localArrayList.add(createItem(paramContext, 3, 2, 2));
                        } else {
                            // With subMode 0 outside mode index 3 there is one entry only: level 0
                            // with speed 3.
                            localArrayList.add(createItem(paramContext, 0, 3, 0));
                        }
                    } else if (i == 1) {
                        localArrayList.add(createItem(paramContext, 1, 0, 0));
                        localArrayList.add(createItem(paramContext, 2, 1, 1));
                        localArrayList.add(createItem(paramContext, 3, 2, 2));
                    } else if (i == 2) {
                        if (heatPump.getModeIndex() == 3) {
                            localArrayList.add(createItem(paramContext, 1, 0, 0));
                            localArrayList.add(createItem(paramContext, 2, 1, 1));
                            localArrayList.add(createItem(paramContext, 3, 2, 2));
                        } else {
                            localArrayList.add(createItem(paramContext, 0, 3, 0));
                            localArrayList.add(createItem(paramContext, 1, 0, 1));
                            localArrayList.add(createItem(paramContext, 2, 1, 2));
                            localArrayList.add(createItem(paramContext, 3, 2, 3));
                        }
                    }
                } else if (paramDeviceState.deviceProtocol == 39) {
                    localArrayList.add(createItem(paramContext, 0, 8, 0));
                    localArrayList.add(createItem(paramContext, 1, 1, 1));
                    localArrayList.add(createItem(paramContext, 2, 2, 2));
                    localArrayList.add(createItem(paramContext, 3, 4, 3));
                } else if (paramDeviceState.deviceProtocol == 66) {
                    localArrayList.add(createItem(paramContext, 0, 4, 0));
                    localArrayList.add(createItem(paramContext, 1, 1, 1));
                    localArrayList.add(createItem(paramContext, 2, 2, 2));
                    localArrayList.add(createItem(paramContext, 3, 3, 3));
                } else if (paramDeviceState.deviceProtocol == 71) {
                    localArrayList.add(createItem(paramContext, 0, 0, 0));
                    localArrayList.add(createItem(paramContext, 1, 1, 1));
                    localArrayList.add(createItem(paramContext, 2, 2, 2));
                    localArrayList.add(createItem(paramContext, 3, 3, 3));
                } else if (paramDeviceState.deviceProtocol == 88) {
                    localArrayList.add(createItem(paramContext, 0, 1, 0));
                    localArrayList.add(createItem(paramContext, 1, 3, 1));
                    localArrayList.add(createItem(paramContext, 2, 4, 2));
                    localArrayList.add(createItem(paramContext, 3, 5, 3));
                } else if (paramDeviceState.deviceProtocol == 91) {
                    localArrayList.add(createItem(paramContext, 4, 1, 0));
                    localArrayList.add(createItem(paramContext, 1, 2, 1));
                    localArrayList.add(createItem(paramContext, 2, 4, 2));
                    localArrayList.add(createItem(paramContext, 3, 6, 3));
                } else if (paramDeviceState.deviceProtocol == 93) {
                    // Protocol 93 speeds are multiples of 16, from 16 for index 0 up to 80 for
                    // index 4.
                    localArrayList.add(createItem(paramContext, 4, 16, 0));
                    localArrayList.add(createItem(paramContext, 1, 32, 1));
                    localArrayList.add(createItem(paramContext, 2, 48, 2));
                    localArrayList.add(createItem(paramContext, 3, 64, 3));
                    localArrayList.add(createItem(paramContext, 5, 80, 4));
                } else if (paramDeviceState.deviceProtocol == 94) {
                    // A protocol 94 state that is not a HeatPumpBase gives an empty list. Mode
                    // index 3 shows five entries; any other mode shows nine, with speeds 1 to 9 in
                    // order but display levels reordered.
                    if ((paramDeviceState instanceof HeatPumpBase)) {
                        if (((HeatPumpBase) paramDeviceState).getModeIndex() == 3) {
                            localArrayList.add(createItem(paramContext, 1, 1, 0));
                            localArrayList.add(createItem(paramContext, 2, 2, 1));
                            localArrayList.add(createItem(paramContext, 3, 3, 2));
                            localArrayList.add(createItem(paramContext, 4, 8, 3));
                            localArrayList.add(createItem(paramContext, 5, 9, 4));
                        } else {
                            localArrayList.add(createItem(paramContext, 1, 1, 0));
                            localArrayList.add(createItem(paramContext, 2, 2, 1));
                            localArrayList.add(createItem(paramContext, 3, 3, 2));
                            localArrayList.add(createItem(paramContext, 8, 4, 3));
                            localArrayList.add(createItem(paramContext, 7, 5, 4));
                            localArrayList.add(createItem(paramContext, 6, 6, 5));
                            localArrayList.add(createItem(paramContext, 0, 7, 6));
                            localArrayList.add(createItem(paramContext, 4, 8, 7));
                            localArrayList.add(createItem(paramContext, 5, 9, 8));
                        }
                    }
                } else if (paramDeviceState.deviceProtocol == 98) {
                    // Protocol 98 adds entries only for a ModbusLevelController. Levels 0 and 1
                    // both use speed 1.
                    if ((paramDeviceState instanceof ModbusLevelController)) {
                        localArrayList.add(createItem(paramContext, 0, 1, 0));
                        localArrayList.add(createItem(paramContext, 1, 1, 1));
                        localArrayList.add(createItem(paramContext, 2, 2, 2));
                        localArrayList.add(createItem(paramContext, 3, 3, 3));
                    }
                } else if (paramDeviceState.deviceProtocol == 105) {
                    localArrayList.add(createItem(paramContext, 0, 12, 0));
                    localArrayList.add(createItem(paramContext, 1, 9, 1));
                    localArrayList.add(createItem(paramContext, 2, 10, 2));
                    localArrayList.add(createItem(paramContext, 3, 11, 3));
                } else if (paramDeviceState.deviceProtocol == 110) {
                    localArrayList.add(createItem(paramContext, 0, 0, 0));
                    localArrayList.add(createItem(paramContext, 4, 1, 1));
                    localArrayList.add(createItem(paramContext, 1, 2, 2));
                    localArrayList.add(createItem(paramContext, 2, 3, 3));
                    localArrayList.add(createItem(paramContext, 3, 4, 4));
                    localArrayList.add(createItem(paramContext, 5, 5, 5));
                } else if (paramDeviceState.deviceProtocol == 111) {
                    localArrayList.add(createItem(paramContext, 1, 1, 0));
                    localArrayList.add(createItem(paramContext, 2, 2, 1));
                    localArrayList.add(createItem(paramContext, 3, 3, 2));
                    localArrayList.add(createItem(paramContext, 0, 4, 3));
                } else if (paramDeviceState.deviceProtocol == 113) {
                    localArrayList.add(createItem(paramContext, 4, 1, 0));
                    localArrayList.add(createItem(paramContext, 1, 2, 1));
                    localArrayList.add(createItem(paramContext, 2, 3, 2));
                    localArrayList.add(createItem(paramContext, 3, 4, 3));
                    localArrayList.add(createItem(paramContext, 5, 5, 4));
                }
            } else {
                // extraFlags picks how many entries show, from four down to one; values outside 0
                // to 3 give an empty list.
                int i = ((DeviceStatus) paramDeviceState).extraFlags;
                if (i == 0) {
                    localArrayList.add(createItem(paramContext, 0, 0, 0));
                    localArrayList.add(createItem(paramContext, 1, 3, 1));
                    localArrayList.add(createItem(paramContext, 2, 2, 2));
                    localArrayList.add(createItem(paramContext, 3, 1, 3));
                } else if (i == 1) {
                    localArrayList.add(createItem(paramContext, 3, 1, 0));
                } else if (i == 2) {
                    localArrayList.add(createItem(paramContext, 1, 3, 0));
                    localArrayList.add(createItem(paramContext, 2, 2, 1));
                } else if (i == 3) {
                    localArrayList.add(createItem(paramContext, 1, 3, 0));
                }
            }
        } else {
            // Same layout as the DeviceStatus branch but with speeds 3, 2, 1, 0 for subMode 0.
            int i = ((TemperatureRegister) paramDeviceState).subMode;
            if (i == 0) {
                localArrayList.add(createItem(paramContext, 0, 3, 0));
                localArrayList.add(createItem(paramContext, 1, 2, 1));
                localArrayList.add(createItem(paramContext, 2, 1, 2));
                localArrayList.add(createItem(paramContext, 3, 0, 3));
            } else if (i == 1) {
                localArrayList.add(createItem(paramContext, 3, 0, 0));
            } else if (i == 2) {
                localArrayList.add(createItem(paramContext, 1, 2, 0));
                localArrayList.add(createItem(paramContext, 2, 1, 1));
            } else if (i == 3) {
                localArrayList.add(createItem(paramContext, 1, 2, 0));
            }
        }
        return localArrayList;
    }

    protected static int getIconRes(int paramInt) {
        return ResourceMapper.getIconResId(paramInt);
    }

    protected static int getLabelRes(int paramInt) {
        return ResourceMapper.getTextResId(paramInt);
    }

    /**
     * Unlike ChoiceMenu, a null state fails inside buildItems, so the 199 fallback below never
     * takes effect.
     */
    public void showItems(DeviceState paramDeviceState) {
        List localList = buildItems(getContext(), paramDeviceState, this.listener);
        int paramInt;
        if (paramDeviceState != null) {
            paramInt = paramDeviceState.deviceProtocol;
        } else {
            paramInt = 199;
        }
        onItemsReady(paramInt, localList);
        setItems(localList);
    }

    /**
     * The listener must be set before showItems, which reads it.
     */
    public void show(DeviceState paramDeviceState,
                     DeviceControllerObject paramDeviceControllerObject) {
        this.listener = paramDeviceControllerObject;
        showItems(paramDeviceState);
    }

    protected void onItemsReady(int paramInt, List<ListItem> paramList) {
    }
}
