/*
 * Reuses the curtain targets: a level goes to 8501 and position to 8502, while the plain switch
 * call is refused.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ModbusSwitchController;

public class LightCommandBuilder extends CurtainCommandBuilder {
    public CommandList.Command buildLevelCommand(DeviceState state, int level) {
        // This is the target the curtain's switch writes, so levels 1 and 0 send the same values
        // as its open and close.
        return this.createWriteResult(R.id.command_system_switch, 8501, level);
    }

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        // Callers must use buildLevelCommand, because this always throws.
        throw new RuntimeException("buildSystemSwitchCommand(Controller controller, boolean open) not support");
    }

    @Override
    public CommandList.Command buildPositionCommand(DeviceState state, float progress) {
        if (state instanceof ModbusSwitchController) {
            // Progress is multiplied by ten and truncated: 62.5 becomes 625, which is also stored
            // as resultCode.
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
            // Periodical reads 7 from 12741, as the curtain does.
            this.setReadRegister(12741, 7);
        }
        return this.buildFrame(true);
    }
}
