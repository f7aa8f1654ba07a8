/*
 * Builds the list of work-mode choices for a connected device and passes it to the view. The
 * static buildOptions first tests the runtime type of the device state. States of no tested type
 * are sorted by their deviceProtocol number, and HvacUnitStatus states by the unit's
 * mainframeSeries string. Each resulting ListItem pairs a key, which picks its label and icon,
 * with a stored value and a list position. refresh runs buildOptions, gives the list and protocol
 * to the onOptionsBuilt hook, then calls setItems. bind stores the unit info that buildOptions
 * reads and then refreshes, so it must run before an HvacUnitStatus state is refreshed.
 */
package app.options;

import app.device.command.DeviceControllerObject;

import app.heatpump.AirwellFaultController;
import app.heatpump.DeviceState;
import app.heatpump.DeviceStatus;
import app.heatpump.HeatPumpState;
import app.heatpump.HeatPumpState2;
import app.heatpump.HeatPumpStatus;
import app.heatpump.HvacUnitStatus;
import app.heatpump.ModbusHeaterController;
import app.heatpump.ModeConverter;
import app.heatpump.ResourceMapper;
import app.heatpump.SimpleState;
import app.heatpump.TemperatureRegister;
import app.heatpump.HeatPumpBase;

import app.menu.ListItem;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import com.jalrolor.app.smartlink.R;

/* ===================================================================
   OptionsBuilder — orchestrates creation of the option list
   =================================================================== */
public class OptionsBuilder extends ACDeviceCheckView {

    /**
     * Unit description, read only by buildOptions for HvacUnitStatus states, where its
     * mainframeSeries string picks which modes appear. bind sets it, and it stays in place for
     * every later refresh until the next bind.
     */
    private DeviceControllerObject unitInfo;

    /**
     * Rebuilds the options from the given state and the unitInfo stored by the last bind. The list
     * is built once, and the same ArrayList reaches both the hook and setItems. So whatever a
     * subclass adds, removes or reorders in the hook is exactly what the view shows.
     */
    public void refresh(DeviceState state) {
        // Build the list once; call the hook; then populate the view.
        List<ListItem> items = OptionsBuilder.buildOptions(getHostContext(), state, unitInfo);
        // 199 stands in for the protocol when there is no device state
        int protocol = state != null ? state.deviceProtocol : 199;
        // The hook runs before setItems, so a subclass sees the finished list before it is
        // displayed. The protocol passed is the state's own deviceProtocol, for example 66 for a
        // Modbus heater state.
        onOptionsBuilt(protocol, items);
        // Handing the list over last means the view never shows a list the hook has not yet seen.
        setItems(items);
    }

    /**
     * The unit info is stored before refreshing because buildOptions reads it during that same
     * call. Swapping the two lines would build HVAC options from the previous unit info, or fail
     * when none was stored yet.
     */
    public void bind(DeviceState state, DeviceControllerObject unitInfo) {
        this.unitInfo = unitInfo;
        refresh(state);
    }

    /** Hook giving subclasses the built list and the resolved protocol. */
    protected void onOptionsBuilt(int protocol, List<ListItem> options) { /* default no-op */ }

    /**
     * Key-to-icon lookup through ResourceMapper, shared by createOption and most hand-built items.
     * The key is the same number passed as the ListItem's second constructor argument.
     */
    protected static int getIconRes(int modeOrId) { return ResourceMapper.getStatusIconRes(modeOrId); }

    /**
     * Key-to-label lookup through ResourceMapper's mapFaultTextId. It returns a string resource
     * id, which callers turn into text with Context.getString. Unlike getIconRes it is public.
     */
    public static int getLabelRes(int modeOrId) { return ResourceMapper.mapFaultTextId(modeOrId); }

    /**
     * Only forwards the context. unitInfo stays null until bind is called.
     */
    public OptionsBuilder(Context context) { super(context); }

    /**
     * Builds one work-mode item with three positional arguments. resId is the key that picks label
     * and icon and is stored as the ListItem's second argument; value goes into item.value; index
     * is the item's position. For example, createOption(context, 8, 1, 0) gives the item keyed 8
     * with value 1 at position 0, which is the first entry for protocol 88.
     */
    public static ListItem createOption(Context context, int resId, int value, int index) {
        // Every item in this class uses R.id.command_work_mode as its first argument, so all
        // entries belong to the same work-mode command.
        ListItem item = new ListItem(R.id.command_work_mode, resId, index, context.getString(getLabelRes(resId)));
        // Icon and value are set after construction because the ListItem constructor shown here
        // takes only the id, key, position and label.
        item.icon  = context.getResources().getDrawable(getIconRes(resId));
        item.value = value;
        return item;
    }

    /**
     * Tests the state's runtime type in a fixed order: TemperatureRegister or DeviceStatus, then
     * HeatPumpState, HeatPumpState2, AirwellFaultController, SimpleState, HeatPumpStatus and
     * HvacUnitStatus. Only if none matches does it look at deviceProtocol. Because the tests run
     * in this order, a state that is an instance of two of these types takes the earlier branch.
     * deviceState must not be null, since a null matches no type and the final branch reads its
     * deviceProtocol.
     */
    public static List<ListItem> buildOptions(Context context,
                                              DeviceState deviceState,
                                              DeviceControllerObject unitInfo) {
        // No branch here adds more than seven items, so the initial capacity of 10 is never
        // exceeded.
        List<ListItem> itemList = new ArrayList<>(10);
        // Holds the state's current mode in the first branch, and is reused for the heater's
        // modelType in the protocol-66 branch.
        int workmode;
        // Running position, advanced only by the loops in the mode switch and in the protocol-66
        // branch. Single-entry and fixed branches pass literal positions instead.
        int itemIndex = 0;

        // Default list, kept only by a TemperatureRegister whose protocol is not 8 and whose mode
        // is neither 4 nor 5. A DeviceStatus always replaces it below.
        int[] modes        = {0, 2, 3, 5, 6};        // full mode set
        // Used unchanged whatever branch chose modes, so modes 2 and 3 always offer the same three
        // entries.
        int[] reducedModes = {0, 2, 3};              // reduced mode set (work modes 2 and 3)

        // Both types are mode-based: the current mode picks which list the switch below walks. The
        // mode is defaultMode for a TemperatureRegister and workMode for a DeviceStatus.
        if (deviceState instanceof TemperatureRegister || deviceState instanceof DeviceStatus) {
            TemperatureRegister tempReg   = null;
            DeviceStatus        deviceSts = null;
            // Tested first, so a state that is both a TemperatureRegister and a DeviceStatus is
            // read as a TemperatureRegister.
            if (deviceState instanceof TemperatureRegister) {
                tempReg = (TemperatureRegister) deviceState;
                workmode = tempReg.defaultMode;
                // Only protocol 8 widens the list for a TemperatureRegister. extraBits equal to 1
                // gives six modes without mode 1; any other value gives all seven from 0 to 6.
                if (deviceState.deviceProtocol == 8) {
                    if (tempReg.extraBits == 1) modes = new int[]{0, 2, 3, 4, 5, 6};
                    else modes = new int[]{0, 1, 2, 3, 4, 5, 6};
                }
            } else {
                // A DeviceStatus always replaces the default list, whatever its protocol.
                // extraCounter equal to 1 leaves out mode 1; any other value keeps all seven
                // modes.
                deviceSts = (DeviceStatus) deviceState;
                workmode  = deviceSts.workMode;
                if (deviceSts.extraCounter == 1) modes = new int[]{0, 2, 3, 4, 5, 6};
                else modes = new int[]{0, 1, 2, 3, 4, 5, 6};
            }

            // Current modes 4 and 5 override whatever list was chosen above. Protocols 1 and 2
            // then swap mode 1 for mode 7. Example: a DeviceStatus in workMode 4 on protocol 1
            // gets {0,1,2,3,5,6}, then {0,2,3,5,6,7}, and case 4 below emits six items at
            // positions 0 to 5.
            if (workmode == 0x04 || workmode == 0x05) {
                modes = new int[]{0, 1, 2, 3, 5, 6};
                if (deviceState.deviceProtocol == 1
                        || deviceState.deviceProtocol == 2) {
                    modes = new int[]{0, 2, 3, 5, 6, 7};
                }
            }
            // Key for each entry, taken from ModeConverter.toFanMode(mode, false). The raw mode
            // number becomes item.value, so key and value can differ.
            int fanMode;
            // Cases 0, 1, 4 and 5 walk modes; cases 2 and 3 walk reducedModes; cases 6 to 10 add
            // fixed entries. A workmode outside 0 to 10 adds nothing, leaving the list empty.
            switch (workmode) {
                case 5:
                    // itemIndex starts at 0 and rises by one per entry, so positions run from 0 up
                    // to the list length minus one.
                    for (int i = 0, modesLength = modes.length; i < modesLength; i++) {
                        int curMode = modes[i];
                        fanMode = ModeConverter.toFanMode(curMode, false);
                        ListItem item = new ListItem(R.id.command_work_mode, fanMode, itemIndex++,
                                                     context.getString(getLabelRes(fanMode)));
                        item.icon  = context.getResources().getDrawable(getIconRes(fanMode));
                        item.value = curMode;
                        itemList.add(item);
                    }
                    break;
                case 4:
                    // Same body as case 5: both walk the list chosen for modes 4 and 5 above.
                    for (int i = 0, modesLength = modes.length; i < modesLength; i++) {
                        int curMode = modes[i];
                        fanMode = ModeConverter.toFanMode(curMode, false);
                        ListItem item = new ListItem(R.id.command_work_mode, fanMode, itemIndex++,
                                                     context.getString(getLabelRes(fanMode)));
                        item.icon  = context.getResources().getDrawable(getIconRes(fanMode));
                        item.value = curMode;
                        itemList.add(item);
                    }
                    break;
                case 3:
                case 2:
                    // Example: a TemperatureRegister in mode 3 on protocol 8 with extraBits 1
                    // still gets only modes 0, 2 and 3 at positions 0 to 2. The wider list chosen
                    // above is not used here.
                    for (int i = 0, modesLength = reducedModes.length; i < modesLength; i++) {
                        int curMode = reducedModes[i];
                        fanMode = ModeConverter.toFanMode(curMode, false);
                        ListItem item = new ListItem(R.id.command_work_mode, fanMode, itemIndex++,
                                                     context.getString(getLabelRes(fanMode)));
                        item.icon  = context.getResources().getDrawable(getIconRes(fanMode));
                        item.value = curMode;
                        itemList.add(item);
                    }
                    break;
                case 0:
                case 1:
                    // Modes 0 and 1 walk the list chosen before the mode 4 and 5 override, such as
                    // the default five modes for a TemperatureRegister not on protocol 8.
                    for (int i = 0, modesLength = modes.length; i < modesLength; i++) {
                        int curMode = modes[i];
                        fanMode = ModeConverter.toFanMode(curMode, false);
                        ListItem item = new ListItem(R.id.command_work_mode, fanMode, itemIndex++,
                                                     context.getString(getLabelRes(fanMode)));
                        item.icon  = context.getResources().getDrawable(getIconRes(fanMode));
                        item.value = curMode;
                        itemList.add(item);
                    }
                    break;
                case 6:
                case 7:
                    // Modes 6 and 7 offer a single entry for mode 6 at position 0, keyed by
                    // toFanMode(6, false) with value 6.
                    fanMode = ModeConverter.toFanMode(6, false);
                    ListItem item = new ListItem(R.id.command_work_mode, fanMode, itemIndex,
                                                 context.getString(getLabelRes(fanMode)));
                    item.icon  = context.getResources().getDrawable(getIconRes(fanMode));
                    item.value = 6;
                    itemList.add(item);
                    break;
                case 10:
                    // Mode 10 offers only mode 2, keyed by toFanMode(2, false) with value 2. It
                    // reuses the item variable declared in the case 6 and 7 block, which is still
                    // in scope within the switch.
                    fanMode = ModeConverter.toFanMode(2, false);
                    item = new ListItem(R.id.command_work_mode, fanMode, itemIndex,
                                                 context.getString(getLabelRes(fanMode)));
                    item.icon  = context.getResources().getDrawable(getIconRes(fanMode));
                    item.value = 2;
                    itemList.add(item);
                    break;
                case 8:
                case 9:
                    // Modes 8 and 9 add two entries keyed from modes 5 and 7. Both carry value 6,
                    // and both carry position 0 because itemIndex is not advanced here.
                    ListItem manualItem, autoItem;

                    fanMode = ModeConverter.toFanMode(5, false);
                    manualItem = new ListItem(R.id.command_work_mode, fanMode, itemIndex,
                                                 context.getString(getLabelRes(fanMode)));
                    manualItem.icon  = context.getResources().getDrawable(getIconRes(fanMode));
                    manualItem.value = 6;
                    itemList.add(manualItem);

                    fanMode = ModeConverter.toFanMode(7, false);
                    autoItem = new ListItem(R.id.command_work_mode, fanMode, itemIndex,
                                                 context.getString(getLabelRes(fanMode)));
                    autoItem.icon  = context.getResources().getDrawable(getIconRes(fanMode));
                    autoItem.value = 6;
                    itemList.add(autoItem);

                    break;
            }
        }
        else if (deviceState instanceof HeatPumpState) {
            // Fixed two-entry list: key 1 with value 3, and key 4 with value 4. Key and value
            // differ, so anything reading the choice must use item.value, not the key.
            ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                            context.getString(getLabelRes(1)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(1));
            fanItem.value = 3;
            itemList.add(fanItem);
            fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                   context.getString(getLabelRes(4)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(4));
            fanItem.value = 4;
            itemList.add(fanItem);
        }
        else if (deviceState instanceof HeatPumpState2) {
            // Three entries with keys 1, 4 and 6 and values 1, 2 and 3. Each value is its position
            // plus one.
            ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                            context.getString(getLabelRes(1)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(1));
            fanItem.value = 1;
            itemList.add(fanItem);
            fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                   context.getString(getLabelRes(4)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(4));
            fanItem.value = 2;
            itemList.add(fanItem);
            fanItem = new ListItem(R.id.command_work_mode, 6, 2,
                                   context.getString(getLabelRes(6)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(6));
            fanItem.value = 3;
            itemList.add(fanItem);
        }
        else if (deviceState instanceof AirwellFaultController) {
            // Three entries whose values equal their keys: 1, 4 and 3, at positions 0 to 2.
            ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                            context.getString(getLabelRes(1)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(1));
            fanItem.value = 1;
            itemList.add(fanItem);
            fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                   context.getString(getLabelRes(4)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(4));
            fanItem.value = 4;
            itemList.add(fanItem);
            fanItem = new ListItem(R.id.command_work_mode, 3, 2,
                                   context.getString(getLabelRes(3)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(3));
            fanItem.value = 3;
            itemList.add(fanItem);
        }
        else if (deviceState instanceof SimpleState) {
            // Two entries, key 1 with value 0 and key 4 with value 0xFF00, which is 65280.
            ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                            context.getString(getLabelRes(1)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(1));
            fanItem.value = 0;
            itemList.add(fanItem);
            fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                   context.getString(getLabelRes(4)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(4));
            fanItem.value = 0xFF00;
            itemList.add(fanItem);
        }
        else if (deviceState instanceof HeatPumpStatus) {
            // Keys 1 and 4 with values 1 and 2. These are the same pairs that protocols 81 and 84
            // produce below.
            ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                            context.getString(getLabelRes(1)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(1));
            fanItem.value = 1;
            itemList.add(fanItem);
            fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                   context.getString(getLabelRes(4)));
            fanItem.icon  = context.getResources().getDrawable(getIconRes(4));
            fanItem.value = 2;
            itemList.add(fanItem);
        }
        else if (deviceState instanceof HvacUnitStatus) {
            // Entries here use HvacUnitStatus's own lookups: the key comes from
            // mapModeIndexFor(mapIdx), the label from getModeTextRes(mapIdx) and the icon from
            // getModeIcon(value), with value always equal to mapIdx. unitInfo and its
            // mainframeSeries must be non-null, since equals is called on them. A series that
            // matches none of the five exact, case-sensitive strings leaves the list empty.
            HvacUnitStatus hvacStatus = (HvacUnitStatus) deviceState;
            if (unitInfo.mainframeSeries.equals("Chiller")) {
                int mapIdx = 3;
                ListItem fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 0,
                                                context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 3;
                // The icon is set after the value because getModeIcon reads fanItem.value. Moving
                // this line up would look up the icon for whatever value the constructor left.
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);
            }
            else if (unitInfo.mainframeSeries.equals("CChiller+Freecooling")) {
                // Two entries, modes 7 and 8, at positions 0 and 1.
                int mapIdx = 7;
                ListItem fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 0,
                                                context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 7;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);

                mapIdx = 8;
                fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 1,
                                       context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 8;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);
            }
            else if (unitInfo.mainframeSeries.equals("Chiller+Recovery")) {
                // Two entries, mode 3 then mode 2, at positions 0 and 1.
                int mapIdx = 3;
                ListItem fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 0,
                                                context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 3;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);

                mapIdx = 2;
                fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 1,
                                       context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 2;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);
            }
            else if (unitInfo.mainframeSeries.equals("Heatpump")) {
                // Two entries, mode 3 then mode 4, at positions 0 and 1.
                int mapIdx = 3;
                ListItem fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 0,
                                                context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 3;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);

                mapIdx = 4;
                fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 1,
                                       context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 4;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);
            }
            else if (unitInfo.mainframeSeries.equals("Heatpump+Recovery")) {
                // Seven entries, modes 10 to 16 in order at positions 0 to 6. Each block repeats
                // the same four steps with mapIdx, position and value advanced by one.
                int mapIdx = 10;
                ListItem fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 0,
                                                context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 10;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);

                mapIdx = 11;
                fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 1,
                                       context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 11;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);

                mapIdx = 12;
                fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 2,
                                       context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 12;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);

                mapIdx = 13;
                fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 3,
                                       context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 13;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);

                mapIdx = 14;
                fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 4,
                                       context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 14;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);

                mapIdx = 15;
                fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 5,
                                       context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 15;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);

                mapIdx = 16;
                fanItem = new ListItem(R.id.command_work_mode, hvacStatus.mapModeIndexFor(mapIdx), 6,
                                       context.getString(HvacUnitStatus.getModeTextRes(mapIdx)));
                fanItem.value = 16;
                fanItem.icon  = context.getResources().getDrawable(HvacUnitStatus.getModeIcon(fanItem.value));
                itemList.add(fanItem);
            }
        }
        else {
            // Reached for any state whose type was not tested above. A protocol not listed below
            // leaves the list empty.
            int protocol = deviceState.deviceProtocol;
            if (protocol == 14) {
                // Protocol 14 names its string and drawable resources directly instead of going
                // through getLabelRes and getIconRes. Its keys and values are both 4, 5 and 6.
                ListItem fanItem = new ListItem(R.id.command_work_mode, 4, 0,
                                                context.getString(R.string.xinfengji_status_work_mode_shushi));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_comfort);
                fanItem.value = 4;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 5, 1,
                                       context.getString(R.string.xinfengji_status_work_mode_zhineng));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_smart);
                fanItem.value = 5;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 6, 2,
                                       context.getString(R.string.xinfengji_status_work_mode_shengdian));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_saving);
                fanItem.value = 6;
                itemList.add(fanItem);
            }
            else if (protocol == 16) {
                // Keys 1, 4 and 3 with values 1, 2 and 3, the same pairs an AirwellFaultController
                // gets except for the value of key 4.
                ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                                context.getString(getLabelRes(1)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(1));
                fanItem.value = 1;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                       context.getString(getLabelRes(4)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(4));
                fanItem.value = 2;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 3, 2,
                                       context.getString(getLabelRes(3)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(3));
                fanItem.value = 3;
                itemList.add(fanItem);
            }
            else if (protocol == 17) {
                // The cast assumes every protocol-17 state is a HeatPumpBase (its sub-model). A variant
                // other than 0, 1 or 2 leaves the list empty.
                int variant = ((HeatPumpBase) deviceState).subMode;
                // Variant 0 gives key 4 with value 1, then key 3 with value 0. Variant 1 gives key
                // 1 with value 2, then key 3 with value 0. Variant 2 lists all three keys, 1, 4
                // and 3, with values 2, 1 and 0.
                if (variant == 0) {
                    ListItem fanItem = new ListItem(R.id.command_work_mode, 4, 0,
                                                    context.getString(getLabelRes(4)));
                    fanItem.icon  = context.getResources().getDrawable(getIconRes(4));
                    fanItem.value = 1;
                    itemList.add(fanItem);
                    fanItem = new ListItem(R.id.command_work_mode, 3, 1,
                                           context.getString(getLabelRes(3)));
                    fanItem.icon  = context.getResources().getDrawable(getIconRes(3));
                    fanItem.value = 0;
                    itemList.add(fanItem);
                }
                else if (variant == 1) {
                    ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                                    context.getString(getLabelRes(1)));
                    fanItem.icon  = context.getResources().getDrawable(getIconRes(1));
                    fanItem.value = 2;
                    itemList.add(fanItem);
                    fanItem = new ListItem(R.id.command_work_mode, 3, 1,
                                           context.getString(getLabelRes(3)));
                    fanItem.icon  = context.getResources().getDrawable(getIconRes(3));
                    fanItem.value = 0;
                    itemList.add(fanItem);
                }
                else if (variant == 2) {
                    ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                                    context.getString(getLabelRes(1)));
                    fanItem.icon  = context.getResources().getDrawable(getIconRes(1));
                    fanItem.value = 2;
                    itemList.add(fanItem);
                    fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                           context.getString(getLabelRes(4)));
                    fanItem.icon  = context.getResources().getDrawable(getIconRes(4));
                    fanItem.value = 1;
                    itemList.add(fanItem);
                    fanItem = new ListItem(R.id.command_work_mode, 3, 2,
                                           context.getString(getLabelRes(3)));
                    fanItem.icon  = context.getResources().getDrawable(getIconRes(3));
                    fanItem.value = 0;
                    itemList.add(fanItem);
                }
            }
            else if (protocol == 39) {
                // Seven fixed entries at positions 0 to 6. Keys 8, 1, 7, 3, 4, 6 and 14 carry
                // values 16, 1, 2, 4, 8, 9 and 10.
                ListItem fanItem = new ListItem(R.id.command_work_mode, 8, 0,
                                                context.getString(getLabelRes(8)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(8));
                fanItem.value = 16;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 1, 1,
                                       context.getString(getLabelRes(1)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(1));
                fanItem.value = 1;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 7, 2,
                                       context.getString(getLabelRes(7)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(7));
                fanItem.value = 2;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 3, 3,
                                       context.getString(getLabelRes(3)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(3));
                fanItem.value = 4;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 4, 4,
                                       context.getString(getLabelRes(4)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(4));
                fanItem.value = 8;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 6, 5,
                                       context.getString(getLabelRes(6)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(6));
                fanItem.value = 9;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 14, 6,
                                       context.getString(getLabelRes(14)));
                // This entry's label comes from key 14, while its icon comes from key 6.
                fanItem.icon  = context.getResources().getDrawable(getIconRes(6));
                fanItem.value = 10;
                itemList.add(fanItem);
            }
            else if (protocol == 66) {
                // Starts from {1,2,3,5,6}. modelType 1 keeps it, 2 gives {3}, 3 gives {4} and 4
                // gives {1,2,3,4,5,6}. Any other model keeps the starting list. The cast requires
                // every protocol-66 state to be a ModbusHeaterController; any other type throws
                // ClassCastException.
                int[] heaterModes = {1, 2, 3, 5, 6};
                ModbusHeaterController heater = (ModbusHeaterController) deviceState;
                workmode = heater.modelType;
                if (workmode == 1) {
                    heaterModes = new int[]{1, 2, 3, 5, 6};
                }
                else if (workmode == 3) {
                    heaterModes = new int[]{4};
                }
                else if (workmode == 2) {
                    heaterModes = new int[]{3};
                }
                else if (workmode == 4) {
                    heaterModes = new int[]{1, 2, 3, 4, 5, 6};
                }
                for (int i = 0; i < heaterModes.length; i++) {
                    int curMode = heaterModes[i];
                    // The key comes from the heater's own mapping of each mode, not from
                    // ModeConverter, while the value stays the raw mode. Example: modelType 3
                    // yields one item with value 4, key mapModeIndexFor(4) and position 0.
                    int modeId = heater.mapModeIndexFor(curMode);
                    ListItem fanItem = new ListItem(R.id.command_work_mode, modeId, itemIndex++,
                                                    context.getString(getLabelRes(modeId)));
                    fanItem.icon  = context.getResources().getDrawable(getIconRes(modeId));
                    fanItem.value = curMode;
                    itemList.add(fanItem);
                }
            }
            else if (protocol == 69) {
                // Keys 13, 7 and 12 with values 0, 1 and 2, so each value equals its position.
                ListItem fanItem = new ListItem(R.id.command_work_mode, 13, 0,
                                                context.getString(getLabelRes(13)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(13));
                fanItem.value = 0;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 7, 1,
                                       context.getString(getLabelRes(7)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(7));
                fanItem.value = 1;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 12, 2,
                                       context.getString(getLabelRes(12)));
                fanItem.icon  = context.getResources().getDrawable(getIconRes(12));
                fanItem.value = 2;
                itemList.add(fanItem);
            }
            else if (protocol == 71) {
                // Protocol 71 names its resources directly. Keys 1, 4, 3, 5 and 6 carry values 0
                // to 4, equal to their positions.
                ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                                context.getString(R.string.work_mode_option_1));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_1);
                fanItem.value = 0;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                       context.getString(R.string.heatpump_fault_text_4));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_4);
                fanItem.value = 1;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 3, 2,
                                       context.getString(R.string.work_mode_option_3));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_3);
                fanItem.value = 2;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 5, 3,
                                       context.getString(R.string.work_mode_option_5));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_heatpump_state_5);
                fanItem.value = 3;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 6, 4,
                                       context.getString(R.string.work_mode_option_6));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_6);
                fanItem.value = 4;
                itemList.add(fanItem);
            }
            else if (protocol == 80) {
                // Keys 1, 4 and 6 with values 0, 1 and 2, also using directly named resources.
                ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                                context.getString(R.string.work_mode_option_1));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_1);
                fanItem.value = 0;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                       context.getString(R.string.heatpump_fault_text_4));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_4);
                fanItem.value = 1;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 6, 2,
                                       context.getString(R.string.work_mode_option_6));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_6);
                fanItem.value = 2;
                itemList.add(fanItem);
            }
            else if (protocol == 84) {
                // Protocols 84 and 81 build identical lists, key 1 with value 1 and key 4 with
                // value 2. Protocol 82 keeps only the second of these entries, at position 0.
                ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                                context.getString(R.string.work_mode_option_1));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_1);
                fanItem.value = 1;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                       context.getString(R.string.heatpump_fault_text_4));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_4);
                fanItem.value = 2;
                itemList.add(fanItem);
            }
            else if (protocol == 82) {
                ListItem fanItem = new ListItem(R.id.command_work_mode, 4, 0,
                                                context.getString(R.string.heatpump_fault_text_4));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_4);
                fanItem.value = 2;
                itemList.add(fanItem);
            }
            else if (protocol == 81) {
                ListItem fanItem = new ListItem(R.id.command_work_mode, 1, 0,
                                                context.getString(R.string.work_mode_option_1));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_1);
                fanItem.value = 1;
                itemList.add(fanItem);
                fanItem = new ListItem(R.id.command_work_mode, 4, 1,
                                       context.getString(R.string.heatpump_fault_text_4));
                fanItem.icon  = context.getResources().getDrawable(R.drawable.ic_work_mode_4);
                fanItem.value = 2;
                itemList.add(fanItem);
            }
            else if (protocol == 88) {
                // From here on, items are made by createOption(context, key, value, position).
                // Protocol 88 maps keys 8, 1, 7 and 4 to values 1 to 4.
                itemList.add(createOption(context, 8, 1, 0));
                itemList.add(createOption(context, 1, 2, 1));
                itemList.add(createOption(context, 7, 3, 2));
                itemList.add(createOption(context, 4, 4, 3));
            }
            else if (protocol == 91) {
                // Values 1, 32, 4, 8, 18 and 64 are not in position order, so an item's position
                // does not tell its value.
                itemList.add(createOption(context, 1, 1, 0));
                itemList.add(createOption(context, 7, 32, 1));
                itemList.add(createOption(context, 3, 4, 2));
                itemList.add(createOption(context, 4, 8, 3));
                itemList.add(createOption(context, 6, 18, 4));
                itemList.add(createOption(context, 5, 64, 5));
            }
            else if (protocol == 93) {
                // Keys 8 and 1 swap places relative to protocol 88: here keys 1, 7, 3 and 4 carry
                // values 2, 7, 0 and 1.
                itemList.add(createOption(context, 1, 2, 0));
                itemList.add(createOption(context, 7, 7, 1));
                itemList.add(createOption(context, 3, 0, 2));
                itemList.add(createOption(context, 4, 1, 3));
            }
            else if (protocol == 94) {
                // Only a HeatPumpBase state yields options; any other protocol-94 state, or a model
                // not listed below (such as 1), gives an empty list.
                if (deviceState instanceof HeatPumpBase) {
                    // Model 0 gives four entries. Model 2 gives only key 6 with value 6. Model 3
                    // gives six entries. Model 4 gives seven, adding key 16 with value 8 before
                    // key 17. Model 5 gives only key 3 with value 3.
                    int model = ((HeatPumpBase) deviceState).modelType;
                    if (model == 0) {
                        itemList.add(createOption(context, 1, 1, 0));
                        itemList.add(createOption(context, 4, 2, 1));
                        itemList.add(createOption(context, 3, 3, 2));
                        // Key 17 carries value 4 while key 4 carries value 2, so key and value
                        // differ here as well.
                        itemList.add(createOption(context, 17, 4, 3));
                    }
                    else if (model == 2) {
                        itemList.add(createOption(context, 6, 6, 0));
                    }
                    else if (model == 3) {
                        itemList.add(createOption(context, 1, 1, 0));
                        itemList.add(createOption(context, 4, 2, 1));
                        itemList.add(createOption(context, 3, 3, 2));
                        itemList.add(createOption(context, 6, 6, 3));
                        itemList.add(createOption(context, 15, 7, 4));
                        itemList.add(createOption(context, 17, 4, 5));
                    }
                    else if (model == 4) {
                        itemList.add(createOption(context, 1, 1, 0));
                        itemList.add(createOption(context, 4, 2, 1));
                        itemList.add(createOption(context, 3, 3, 2));
                        itemList.add(createOption(context, 6, 6, 3));
                        itemList.add(createOption(context, 15, 7, 4));
                        itemList.add(createOption(context, 16, 8, 5));
                        itemList.add(createOption(context, 17, 4, 6));
                    }
                    else if (model == 5) {
                        itemList.add(createOption(context, 3, 3, 0));
                    }
                }
            }
            else if (protocol == 98) {
                // Protocols 98, 100, 97 and 101 build the same two entries: key 1 with value 0,
                // and key 4 with value 1.
                itemList.add(createOption(context, 1, 0, 0));
                itemList.add(createOption(context, 4, 1, 1));
            }
            else if (protocol == 100) {
                itemList.add(createOption(context, 1, 0, 0));
                itemList.add(createOption(context, 4, 1, 1));
            }
            else if (protocol == 97) {
                itemList.add(createOption(context, 1, 0, 0));
                itemList.add(createOption(context, 4, 1, 1));
            }
            else if (protocol == 101) {
                itemList.add(createOption(context, 1, 0, 0));
                itemList.add(createOption(context, 4, 1, 1));
            }
            else if (protocol == 105) {
                // Keys 8, 1, 7 and 4 as in protocol 88, but with values 4, 2, 5 and 3.
                itemList.add(createOption(context, 8, 4, 0));
                itemList.add(createOption(context, 1, 2, 1));
                itemList.add(createOption(context, 7, 5, 2));
                itemList.add(createOption(context, 4, 3, 3));
            }
            else if (protocol == 110) {
                // Five entries, with keys 8, 1, 7, 3 and 4 carrying values 5, 1, 3, 4 and 2.
                itemList.add(createOption(context, 8, 5, 0));
                itemList.add(createOption(context, 1, 1, 1));
                itemList.add(createOption(context, 7, 3, 2));
                itemList.add(createOption(context, 3, 4, 3));
                itemList.add(createOption(context, 4, 2, 4));
            }
            else if (protocol == 111) {
                // Six entries with values 1 to 6. The last two use keys 19 and 20, which go
                // through the same ResourceMapper lookups as the rest.
                itemList.add(createOption(context, 1, 1, 0));
                itemList.add(createOption(context, 4, 2, 1));
                itemList.add(createOption(context, 3, 3, 2));
                itemList.add(createOption(context, 6, 4, 3));
                itemList.add(createOption(context, 19, 5, 4));
                itemList.add(createOption(context, 20, 6, 5));
            }
            else if (protocol == 113) {
                // Values 0 to 6 equal positions. Keys above 100 (100, 101, 200 and 201) are looked
                // up like any other key.
                itemList.add(createOption(context, 7, 0, 0));
                itemList.add(createOption(context, 101, 1, 1));
                itemList.add(createOption(context, 200, 2, 2));
                itemList.add(createOption(context, 100, 3, 3));
                itemList.add(createOption(context, 201, 4, 4));
                itemList.add(createOption(context, 12, 5, 5));
                itemList.add(createOption(context, 3, 6, 6));
            }
            else if (protocol == 112) {
                // Values 0, 1, 2, 4, 16 and 32 for keys 8, 200, 201, 202, 100 and 101.
                itemList.add(createOption(context, 8, 0, 0));
                itemList.add(createOption(context, 200, 1, 1));
                itemList.add(createOption(context, 201, 2, 2));
                itemList.add(createOption(context, 202, 4, 3));
                itemList.add(createOption(context, 100, 16, 4));
                itemList.add(createOption(context, 101, 32, 5));
            }
        }

        // The list is returned even when no branch added anything, so callers get an empty list
        // rather than null.
        return itemList;
    }
}
