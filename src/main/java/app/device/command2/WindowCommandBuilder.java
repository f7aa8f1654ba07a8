/*
 * Maps window controls onto targets 0 to 4: switch to 0, mode to 1, speed to 2, brightness to 3,
 * and the CommandFactory switch to 4 with 255 or 0. Reads use the caller's packetType as function
 * code.
 */
package app.device.command2;

import com.jalrolor.app.smartlink.R;

import app.ac.panel.CommandFactory;
import app.device.command.CommandList;
import app.heatpump.DeviceState;

public class WindowCommandBuilder extends EmptyCommandBuilder implements CommandFactory {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        return this.createWriteResult(R.id.command_system_switch, 0, open ? 1 : 0);
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState state, int speed) {
        return this.createWriteResult(R.id.command_set_speed, 2, speed);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return this.createWriteResult(R.id.command_set_mode, 1, mode);
    }

    @Override
    public CommandList.Command buildCommand(DeviceState state, boolean open) {
        return this.createWriteResult(R.id.command_system_switch_koto, 4, open ? 255 : 0);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float brightness) {
        // The brightness is truncated, then scaled: 4.9 becomes 4 and writes 40.
        CommandList.Command command = this.createWriteResult(R.id.command_set_brightness, 3, ((int) brightness) * 10);
        command.progress = brightness;
        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int packetType) {

        if (commandId == R.id.command_periodical) {
            // Periodical reads 5 from 0 and status2 reads 5 from 4, so the two overlap at 4.
            this.setReadFrame(packetType, 0, 5);
        } else if (commandId == R.id.command_status2) {
            this.setReadFrame(packetType, 4, 5);
        }

        byte[] frame = null;
        // Other ids still build a frame unless packetType is -1, which returns null.
        if (packetType != -1) {
            frame = this.buildFrame(true);
        }

        return frame;
    }
}
