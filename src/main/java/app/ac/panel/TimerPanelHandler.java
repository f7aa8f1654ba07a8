/*
 * Panel handler for status-display devices, with a 5–35 primary range instead of the base 16–30.
 * Its update shows room temperature, the set temperature, the device mode and button states. It
 * then runs only PanelHandler's base update, bypassing InternalUnitPanelHandler's device-type
 * logic.
 */
package app.ac.panel;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.StatusDisplay;
import com.jalrolor.app.smartlink.R;

public class TimerPanelHandler extends InternalUnitPanelHandler {
    protected ControlView controlView2;
    public int currentMode = -1;

    public TimerPanelHandler(ControlView acPanel) {
        super(acPanel);
        this.controlView2 = acPanel;
        PanelHandler.PanelValue item = getOrCreateItem(R.id.command_set_temp);
        item.min = 5.0f;
        item.max = 35.0f;
    }

    @Override
    protected void dispatchResponse(CommandList.Command command, DeviceState controller) {
        super.dispatchResponse(command, controller);
    }

    @Override
    public void updateData(DeviceState controller) {
        if (controller instanceof StatusDisplay) {
            StatusDisplay device = (StatusDisplay) controller;
            this.controlView2.setRoomTemp(device.getIndoorTemp());
            PanelHandler.PanelValue item = getOrCreateItem(R.id.command_set_temp);
            // This update changes only the value, not the item's range.
            item.value = device.getSetTemp();
            this.controlView2.setValueState(item);
            this.controlView2.refreshValueView(item);
            this.currentMode = device.getMode();
            this.controlView2.setOperatingMode(this.currentMode);
            this.controlView2.setButtonStates(this.isPowerOn, device.getModeIndex() == 8);
        }
        super.updateBaseState(controller);
    }
}
