/*
 * Adds a fan-enable switch to the indoor-unit panel, tracked in on. Full updates derive it from
 * whether a HeatPumpBase is running, and screen-lock responses derive it from their result code.
 * In both paths, the switch is pushed to the view before the inherited handling runs.
 */
package app.ac.panel;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HeatPumpBase;
import com.jalrolor.app.smartlink.R;

public class InternalUnitStatePanelHandler extends InternalUnitPanelHandler {
    public boolean on = false;
    protected SwitchView switchView;

    public InternalUnitStatePanelHandler(SwitchView switchView) {
        super(switchView);
        this.switchView = switchView;
    }

    @Override
    protected void dispatchResponse(CommandList.Command command, DeviceState controller) {
        if (command.commandId == R.id.command_set_screen_lock) {
            // Any non-zero result turns it on, not just 1. This applies to every screen-lock
            // response, since isSetCommand is not checked here.
            if (command.resultCode == 0) {
                this.on = false;
            } else {
                this.on = true;
            }
            this.switchView.setFanEnabled(this.on);
        }
        super.dispatchResponse(command, controller);
    }

    @Override
    public void updateData(DeviceState controller) {
        if (controller instanceof HeatPumpBase) {
            if (((HeatPumpBase) controller).isRunning()) {
                this.on = true;
            } else {
                this.on = false;
            }
            this.switchView.setFanEnabled(this.on);
        }
        super.updateData(controller);
    }
}
