/*
 * Turns on/off, level and position requests into write commands through createWriteResult, each
 * with a command id, a target number and a value, and builds the periodic read frame. Position
 * values are scaled against the maximum of the range that RangeDevice parses from the device's
 * controller object.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.command.ControllerManager;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.Modbus485Controller;
import app.heatpump.RangeDevice;

public class AirConditionerCommandBuilder extends BaseFrameBuilder implements DimmableCommandBuilder {

    /**
     * Passes any level unchanged to target 2 under the system-switch command id, the same target
     * buildSwitchCommand writes.
     */
    public CommandList.Command buildLevelCommand(DeviceState state, int level) {
        return this.createWriteResult(R.id.command_system_switch, 2, level);
    }

    public CommandList.Command buildStandardLevelCommand(DeviceState state) {
        // Sends the fixed level 1142 through buildLevelCommand; the state is passed along but not
        // read.
        return this.buildLevelCommand(state, 1142);
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        // Off sends 1143 and on sends 1151, both to target 2.
        int value = 1143;
        if (open) {
            value = 1151;
        }
        return this.createWriteResult(R.id.command_system_switch, 2, value);
    }

    @Override
    public CommandList.Command buildPositionCommand(DeviceState state, float progress) {
        // Only Modbus485Controller states are handled; any other state yields null.
        if (state instanceof Modbus485Controller) {
            float maximum = (RangeDevice.parseRange(ControllerManager.getInstance().findSmartDeviceControllerObject(state.sessionId)))[1];
            // The range maximum maps to 20000: with a maximum of 100 and progress 50, 20000 / 100
            // * 50 gives 10000, and resultCode repeats the same product in the other order.
            int value = (int) (20000.0F / maximum * progress);
            CommandList.Command cmd = this.createWriteResult(R.id.command_set_position, 3, value);
            cmd.progress = progress;
            cmd.resultCode = (int) (progress * (20000.0F / maximum));
            return cmd;
        }
        return null;
    }


    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        // Only the periodical id sets a read of 4 from 0; other ids go straight to buildFrame.
        if (commandId == R.id.command_periodical) {
            this.setReadRegister(0, 4);
        }
        return this.buildFrame(true);
    }
}
