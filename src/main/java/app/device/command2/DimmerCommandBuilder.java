/*
 * Builds on/off, position and read frames; position is scaled against the maximum of the range
 * parsed from the device's controller object.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.command.ControllerManager;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.RangeDevice;
import app.heatpump.SystemSwitchState;

public class DimmerCommandBuilder extends BaseFrameBuilder implements DimmableCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        // On writes 1 and off writes 5 to target 4096, while resultCode records 1 or 3.
        CommandList.Command command = this.createWriteResult(R.id.command_system_switch, 4096, open ? 1 : 5);
        command.resultCode = open ? 1 : 3;
        return command;
    }

    @Override
    public CommandList.Command buildPositionCommand(DeviceState state, float progress) {
        // Only SystemSwitchState states get a position command; others return null.
        if (state instanceof SystemSwitchState) {
            float[] range = RangeDevice.parseRange(ControllerManager.getInstance().findSmartDeviceControllerObject(state.sessionId));
            // The range maximum maps to 10000: with range[1] at 100 and progress 25, 10000 / 100 *
            // 25 gives 2500.
            int value = (int)((10000.0F / range[1]) * progress);
            CommandList.Command command = this.createWriteResult(R.id.command_set_position, 8192, value);
            command.progress = progress;
            command.resultCode = (int)(progress * (10000.0F / range[1]));
            return command;
        }

        return null;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        // Periodical reads 14 from 12288 and register_status reads 1 from 4097; other ids set no
        // new read.
        if (commandId == R.id.command_periodical) {
            this.setReadRegister(12288, 14);
        } else if (commandId == R.id.command_register_status) {
            this.setReadRegister(4097, 1);
        }

        return this.buildFrame(true);
    }
}
