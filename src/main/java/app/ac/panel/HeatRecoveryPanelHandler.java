/*
 * Drives a heat-recovery panel with three setpoints (primary, hot and recovery), each kept as an
 * item keyed by its set-temperature command id. Full updates from an HvacUnitStatus apply fixed
 * ranges, load all three values for the device's mode index and refresh the status outputs. They
 * then run only PanelHandler's base update through updateBaseState. Set responses for the hot and
 * recovery setpoints are handled here completely, and every other command goes to the inherited
 * handler. The can, next and previous helpers give the view the state of each setpoint's step
 * buttons.
 */
package app.ac.panel;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HvacUnitStatus;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class HeatRecoveryPanelHandler extends MultiTempPanelHandler {
    protected HeatRecoveryView heatRecoveryView;

    public HeatRecoveryPanelHandler(HeatRecoveryView heatRecoveryView) {
        super(heatRecoveryView);
        this.heatRecoveryView = heatRecoveryView;
    }

    @Override
    protected void dispatchResponse(CommandList.Command cmd, DeviceState controller) {
        if (cmd.isSetCommand) {
            if (cmd.commandId == R.id.command_set_temp_2) {
                DebugLog.debugPrint("ClimavenntaACHostPanelHandler", "receiveNewData command_set_temp_2 热泵温度");
                // One expression stores the command's progress in the hot item and shows it. The
                // buttons are then recomputed from the stored value. Returning skips the generic
                // setpoint handling in PanelHandler for this command.
                this.heatRecoveryView.setHotTemp(getOrCreateItem(R.id.command_set_temp_2).value = cmd.progress);
                this.heatRecoveryView.setHotButtons(canIncreaseHot(), canDecreaseHot());
                return;
            } else if (cmd.commandId == R.id.command_set_temp_3) {
                DebugLog.debugPrint("ClimavenntaACHostPanelHandler", "receiveNewData command_set_temp_3 热回收温度");
                this.heatRecoveryView.setRecoveryTemp(getOrCreateItem(R.id.command_set_temp_3).value = cmd.progress);
                this.heatRecoveryView.setRecoveryButtons(canIncreaseRecovery(), canDecreaseRecovery());
                return;
            }
        }
        super.dispatchResponse(cmd, controller);
    }

    @Override
    public void updateData(DeviceState controller) {
        if (controller instanceof HvacUnitStatus) {
            HvacUnitStatus dp2d = (HvacUnitStatus) controller;
            PanelHandler.PanelValue item = getOrCreateItem(R.id.command_set_temp);
            // Fixed ranges are reapplied on every update and override those set by constructors or
            // earlier updates: primary 5–25, hot 25–50 and recovery 10–30.
            item.min = 5.0f;
            item.max = 25.0f;
            PanelHandler.PanelValue hotItem = getOrCreateItem(R.id.command_set_temp_2);
            hotItem.max = 50.0f;
            hotItem.min = 25.0f;
            PanelHandler.PanelValue recoveryItem = getOrCreateItem(R.id.command_set_temp_3);
            recoveryItem.max = 30.0f;
            recoveryItem.min = 10.0f;
            // Values use the device's own mode index, because the base update that refreshes
            // workModeIndex runs only at the end.
            item.value = dp2d.getTempFor(dp2d.getModeIndex(), R.id.command_set_temp);
            this.heatRecoveryView.setValueState(item);
            this.heatRecoveryView.refreshValueView(item);
            this.heatRecoveryView.setHotTemp(hotItem.value = dp2d.getTempFor(dp2d.getModeIndex(), R.id.command_set_temp_2));
            this.heatRecoveryView.setHotButtons(canIncreaseHot(), canDecreaseHot());
            this.heatRecoveryView.setRecoveryTemp(recoveryItem.value = dp2d.getTempFor(dp2d.getModeIndex(), R.id.command_set_temp_3));
            this.heatRecoveryView.setRecoveryButtons(canIncreaseRecovery(), canDecreaseRecovery());
            this.heatRecoveryView.setPowerOn(dp2d.usesElectricHeat());
            this.heatRecoveryView.setSensorTemp(dp2d.getEntryWaterTemp());
            this.heatRecoveryView.setAmbientTemp(dp2d.getLeaveWaterTemp());
            this.heatRecoveryView.updateDeviceStatus(dp2d.usesElectricHeat(), dp2d);
            this.heatRecoveryView.setOnlineStatus(dp2d.isHeating());
        }
        // Runs for every state; state types other than HvacUnitStatus get nothing but this base
        // update.
        updateBaseState(controller);
    }

    public boolean canDecreaseRecovery() {
        return getOrCreateItem(R.id.command_set_temp_3).canDecrease();
    }

    /**
     * Example: a hot value of 50 with max 50 gives false, so increase is disabled. At 49, it gives
     * true, and getNextHot returns 50 with the default step of 1.
     */
    public boolean canIncreaseHot() {
        return getOrCreateItem(R.id.command_set_temp_2).canIncrease();
    }

    public boolean canIncreaseRecovery() {
        return getOrCreateItem(R.id.command_set_temp_3).canIncrease();
    }

    public float getNextHot() {
        return getOrCreateItem(R.id.command_set_temp_2).getNextValue();
    }

    public float getNextRecovery() {
        return getOrCreateItem(R.id.command_set_temp_3).getNextValue();
    }

    public float getPreviousHot() {
        return getOrCreateItem(R.id.command_set_temp_2).getPreviousValue();
    }

    public float getPreviousRecovery() {
        return getOrCreateItem(R.id.command_set_temp_3).getPreviousValue();
    }

    public boolean canDecreaseHot() {
        return getOrCreateItem(R.id.command_set_temp_2).canDecrease();
    }
}
