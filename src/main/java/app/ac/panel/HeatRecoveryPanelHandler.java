package app.ac.panel;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.HvacUnitStatus;
import app.util.DebugLog;

/**
 * Panel with a main setpoint plus hot-water (2131297133) and heat-recovery (2131297134) setpoints.
 */
public class HeatRecoveryPanelHandler extends MultiTempPanelHandler {
    protected HeatRecoveryView heatRecoveryView;

    public HeatRecoveryPanelHandler(HeatRecoveryView heatRecoveryView) {
        super(heatRecoveryView);
        this.heatRecoveryView = heatRecoveryView;
    }

    @Override
    protected void dispatchResponse(CommandList.Command cmd, DeviceState controller) {
        if (cmd.isSetCommand) {
            // These two setpoints are handled only here and return early, so the parent never
            // refreshes them.
            if (cmd.commandId == 2131297133) {
                DebugLog.debugPrint("ClimavenntaACHostPanelHandler", "receiveNewData command_set_temp_2 热泵温度");
                this.heatRecoveryView.setHotTemp(getOrCreateItem(2131297133).value = cmd.progress);
                this.heatRecoveryView.setHotButtons(canIncreaseHot(), canDecreaseHot());
                return;
            } else if (cmd.commandId == 2131297134) {
                DebugLog.debugPrint("ClimavenntaACHostPanelHandler", "receiveNewData command_set_temp_3 热回收温度");
                this.heatRecoveryView.setRecoveryTemp(getOrCreateItem(2131297134).value = cmd.progress);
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
            PanelHandler.PanelValue item = getOrCreateItem(2131297132);
            // Fixed ranges replace any device-provided limits: main 5-25, hot 25-50, recovery
            // 10-30.
            item.min = 5.0f;
            item.max = 25.0f;
            PanelHandler.PanelValue hotItem = getOrCreateItem(2131297133);
            hotItem.max = 50.0f;
            hotItem.min = 25.0f;
            PanelHandler.PanelValue recoveryItem = getOrCreateItem(2131297134);
            recoveryItem.max = 30.0f;
            recoveryItem.min = 10.0f;
            item.value = dp2d.getTempFor(dp2d.getModeIndex(), 2131297132);
            this.heatRecoveryView.setValueState(item);
            this.heatRecoveryView.refreshValueView(item);
            // The value is stored before the button states are computed, since those read it.
            this.heatRecoveryView.setHotTemp(hotItem.value = dp2d.getTempFor(dp2d.getModeIndex(), 2131297133));
            this.heatRecoveryView.setHotButtons(canIncreaseHot(), canDecreaseHot());
            this.heatRecoveryView.setRecoveryTemp(recoveryItem.value = dp2d.getTempFor(dp2d.getModeIndex(), 2131297134));
            this.heatRecoveryView.setRecoveryButtons(canIncreaseRecovery(), canDecreaseRecovery());
            this.heatRecoveryView.setPowerOn(dp2d.usesElectricHeat());
            this.heatRecoveryView.setSensorTemp(dp2d.getEntryWaterTemp());
            this.heatRecoveryView.setAmbientTemp(dp2d.getLeaveWaterTemp());
            this.heatRecoveryView.updateDeviceStatus(dp2d.usesElectricHeat(), dp2d);
            this.heatRecoveryView.setOnlineStatus(dp2d.isHeating());
        }
        // This skips MultiTempPanelHandler.updateData so the typed setpoint logic does not
        // overwrite these values.
        updateBaseState(controller);
    }

    public boolean canDecreaseRecovery() {
        return getOrCreateItem(2131297134).canDecrease();
    }

    public boolean canIncreaseHot() {
        return getOrCreateItem(2131297133).canIncrease();
    }

    public boolean canIncreaseRecovery() {
        return getOrCreateItem(2131297134).canIncrease();
    }

    public float getNextHot() {
        return getOrCreateItem(2131297133).getNextValue();
    }

    public float getNextRecovery() {
        return getOrCreateItem(2131297134).getNextValue();
    }

    public float getPreviousHot() {
        return getOrCreateItem(2131297133).getPreviousValue();
    }

    public float getPreviousRecovery() {
        return getOrCreateItem(2131297134).getPreviousValue();
    }

    public boolean canDecreaseHot() {
        return getOrCreateItem(2131297133).canDecrease();
    }
}
