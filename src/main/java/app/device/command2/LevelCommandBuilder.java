/*
 * Builds on/off and brightness writes plus two reads with function code 3.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.heatpump.ElectricHeatPumpStatus;

public class LevelCommandBuilder extends EmptyCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        // On writes 1 and off writes 0 to target 1.
        return this.createWriteResult(R.id.command_system_switch, 1, open ? 1 : 0);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float brightness) {
        CommandList.Command command = null;
        // Only ElectricHeatPumpStatus gets a brightness command, truncated to int and written to
        // 11; other states return null.
        if (state instanceof ElectricHeatPumpStatus) {
            command = super.createWriteResult(R.id.command_set_brightness, 11, (int) brightness);
        }
        if (command != null) {
            command.progress = brightness;
        }
        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {
        if (commandId == R.id.command_periodical) {
            this.setReadFrame(3, 1, 64);
            packetType = 3;
        } else if (commandId == R.id.command_status1) {
            // '耀' is the char U+8000, so this reads 56 from 32768.
            this.setReadFrame(3, '耀', 56);
            packetType = 3;
        }

        byte[] frame = null;
        // The two known ids force packetType to 3; for any other id, a caller passing -1 gets null
        // instead of a frame.
        if (packetType != -1) {
            frame = this.buildFrame(true);
        }

        return frame;
    }
}
