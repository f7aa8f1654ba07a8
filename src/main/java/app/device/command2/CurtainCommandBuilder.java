/*
 * Builds on/off, position and periodic-read frames for a device whose on/off goes to target 8501
 * and position to 8502.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusSwitchController;

public class CurtainCommandBuilder extends BaseFrameBuilder implements DimmableCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        // Open writes 1 and close writes 0, both to 8501.
        return open ? this.createWriteResult(R.id.command_system_switch, 8501, 1) : this.createWriteResult(R.id.command_system_switch, 8501, 0);
    }

    @Override
    public CommandList.Command buildPositionCommand(DeviceState state, float progress) {
        // States other than ModbusSwitchController return null.
        if (state instanceof ModbusSwitchController) {
            // Progress is scaled by ten and truncated: 37.5 becomes 375, which is also recorded as
            // resultCode.
            int value = (int) (progress * 10.0F);
            CommandList.Command command = this.createWriteResult(R.id.command_set_position, 8502, value);
            command.progress = progress;
            command.resultCode = value;
            return command;
        }

        return null;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        if (commandId == R.id.command_periodical) {
            // Periodical reads 7 from 12741.
            this.setReadRegister(12741, 7);
        }
        return this.buildFrame(true);
    }
}
