/*
 * Extends the base panel update for indoor-unit devices. After PanelHandler has refreshed power,
 * mode and fan, it sets the primary setpoint range, the value and the room temperature from the
 * device. It then configures the two control buttons, their labels and the enabled panels
 * according to the concrete device type. The first matching type in the instanceof chain decides
 * the layout, and a HeatPumpBase of no listed type gets both panels enabled. Set responses to the
 * system-mode command become an operating-mode code stored in swingIndex before the base handler
 * sees the command.
 */
package app.ac.panel;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.DeviceStatus;
import app.heatpump.FilterStatus;
import app.heatpump.HeatPumpBase;
import app.heatpump.ModbusFlagController;
import app.heatpump.ModbusHeaterController;
import app.heatpump.ModbusPumpController;
import app.heatpump.SensorStorageStatus;
import app.heatpump.TempProbeStatus;
import app.heatpump.TemperatureRegister;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class InternalUnitPanelHandler extends PanelHandler {
    protected ControlView controlView;

    public InternalUnitPanelHandler(ControlView controlView) {
        super(controlView);
        this.controlView = controlView;
    }

    @Override
    protected void dispatchResponse(CommandList.Command command, DeviceState controller) {
        // -1 means no mode code could be derived, in which case swingIndex and the view keep their
        // values.
        int speed = -1;
        if (command.isSetCommand && command.commandId == R.id.command_system_mode) {
            DebugLog.debugPrint("ACInternalUnitPanelHandler", "receiveNewData command_system_mode " + Integer.toString(command.resultCode, 16));
            // For the two register-style states, the code comes from the command's result. For any
            // other HeatPumpBase, the device's current speed level is used and the result code is
            // ignored. Each later branch is reached only when the earlier checks fail.
            if (controller instanceof TemperatureRegister) {
                speed = HeatPumpBase.toModeCode(command.resultCode);
            } else if (controller instanceof DeviceStatus) {
                speed = HeatPumpBase.toModeCode(command.resultCode);
            } else if (controller instanceof HeatPumpBase) {
                speed = ((HeatPumpBase) controller).getSpeedLevel();
            }
            if (speed != -1) {
                this.swingIndex = speed;
                this.view.setOperatingMode(speed);
            }
        }
        // This handler acts first, and PanelHandler still processes the same command afterwards.
        super.dispatchResponse(command, controller);
    }

    @Override
    public void updateData(DeviceState controller) {
        // Runs first so that power and workModeIndex are current when the checks below read them.
        super.updateData(controller);
        if (controller instanceof HeatPumpBase) {
            HeatPumpBase base = (HeatPumpBase) controller;
            // Index 0 of the range array is the minimum and index 1 the maximum.
            float[] range = base.getTempRangeFor(R.id.command_set_temp);
            PanelHandler.PanelValue item = getOrCreateItem(R.id.command_set_temp);
            item.min = range[0];
            item.max = range[1];
            item.value = base.getSetTemp();
            this.controlView.setValueState(item);
            this.controlView.refreshValueView(item);
            this.controlView.setRoomTemp(base.getIndoorTemp());
            if (controller instanceof TemperatureRegister) {
                TemperatureRegister temperatureRegister = (TemperatureRegister) controller;
                // For this type, the first panel is always disabled, and the second is enabled
                // only in default mode 3.
                this.controlView.setPanelEnabled(false, temperatureRegister.defaultMode == 3);
                if (temperatureRegister.defaultMode == 2) {
                    this.controlView.setTextResources(R.string.unit_panel_label_mode2_left, R.string.unit_panel_label_mode2_right);
                } else {
                    this.controlView.setTextResources(R.string.unit_panel_label_running, R.string.unit_panel_label_separate);
                }
                this.controlView.setButtonStates(temperatureRegister.isDefrosting(), temperatureRegister.isSupported());
                // Protocol 8 units also report their operating mode through the speed level.
                if (controller.deviceProtocol == 8) {
                    this.swingIndex = HeatPumpBase.toModeCode(temperatureRegister.speedLevel);
                    this.controlView.setOperatingMode(this.swingIndex);
                    // Only default mode 2 with work mode index 4 while defrosting goes on, and it
                    // overrides the buttons to (false, true). Every other case keeps the button
                    // states just set.
                    if (temperatureRegister.defaultMode != 2 || this.workModeIndex != 4 || !temperatureRegister.isDefrosting()) {
                        return;
                    }
                    this.controlView.setButtonStates(false, true);
                }
            } else if (controller instanceof DeviceStatus) {
                DeviceStatus statusDevice = (DeviceStatus) controller;
                // A statusBits of -1 leaves the panels, labels and buttons as they were, but the
                // protocol 9 mode below is still applied.
                if (statusDevice.statusBits != -1) {
                    this.controlView.setPanelEnabled(false, statusDevice.workMode == 3);
                    if (statusDevice.workMode == 2) {
                        this.controlView.setTextResources(R.string.unit_panel_label_mode2_left, R.string.unit_panel_label_mode2_right);
                    } else {
                        this.controlView.setTextResources(R.string.unit_panel_label_running, R.string.unit_panel_label_separate);
                    }
                    this.controlView.setButtonStates(statusDevice.isPumpRunning(), statusDevice.isSupported());
                }
                if (controller.deviceProtocol == 9) {
                    this.swingIndex = HeatPumpBase.toModeCode(statusDevice.speedLevel);
                    this.controlView.setOperatingMode(this.swingIndex);
                }
            } else if (controller instanceof TempProbeStatus) {
                TempProbeStatus tempProbeDevice = (TempProbeStatus) controller;
                this.controlView.setTextResources(R.string.unit_panel_label_probe_fault, R.string.unit_panel_label_probe_present);
                this.controlView.setPanelEnabled(false, false);
                this.controlView.setButtonStates(tempProbeDevice.isFault(), tempProbeDevice.isSupported());
            } else if (controller instanceof SensorStorageStatus) {
                SensorStorageStatus sensorStorageDevice = (SensorStorageStatus) controller;
                this.controlView.setTextResources(R.string.unit_panel_label_state, R.string.unit_panel_label_state);
                this.controlView.setPanelEnabled(false, true);
                this.controlView.setButtonStates(sensorStorageDevice.isStateActive(), sensorStorageDevice.isSupported());
            } else if (controller instanceof FilterStatus) {
                FilterStatus filterDevice = (FilterStatus) controller;
                this.controlView.setTextResources(R.string.unit_panel_label_state, R.string.unit_panel_label_state);
                this.controlView.setPanelEnabled(false, false);
                this.controlView.setButtonStates(filterDevice.hasFlushFlag(), filterDevice.isSupported());
            } else if (controller instanceof ModbusHeaterController) {
                ModbusHeaterController heaterDevice = (ModbusHeaterController) controller;
                this.controlView.setTextResources(R.string.unit_panel_label_running, R.string.unit_panel_label_separate);
                this.controlView.setPanelEnabled(false, false);
                this.controlView.setButtonStates(heaterDevice.isSwitch1On(), heaterDevice.isSupported());
            } else if (controller instanceof ModbusPumpController) {
                ModbusPumpController pumpDevice = (ModbusPumpController) controller;
                this.controlView.setTextResources(R.string.unit_panel_label_running, R.string.unit_panel_label_separate);
                this.controlView.setPanelEnabled(false, false);
                this.controlView.setButtonStates(pumpDevice.isModeOn(), pumpDevice.isSupported());
            } else if (controller instanceof ModbusFlagController) {
                ModbusFlagController flagDevice = (ModbusFlagController) controller;
                this.controlView.setTextResources(R.string.unit_panel_label_running, R.string.unit_panel_label_separate);
                this.controlView.setPanelEnabled(false, true);
                this.controlView.setButtonStates(flagDevice.isSwitchOn(), flagDevice.isSupported());
            } else {
                // Any other HeatPumpBase enables both panels without touching the labels or
                // buttons.
                this.controlView.setPanelEnabled(true, true);
            }
        } else {
            // A state that is not a HeatPumpBase gets only the base update done at the start, plus
            // this log entry.
            DebugLog.logMessage("ACInternalUnitPanelHandler", "updatePanelViews not AbstractACController instance " + controller);
        }
    }

    /**
     * Calls PanelHandler.updateData directly, skipping this class's device-type logic. Subclasses
     * use it when they do their own panel work.
     */
    protected void updateBaseState(DeviceState controller) {
        super.updateData(controller);
    }
}
