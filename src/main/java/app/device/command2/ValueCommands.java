/*
 * Maps actions to fixed registers: switch 4097, speed 4098, temperature 4123, mode 4124. Two query
 * ids read 22 holding registers from 4097 or 8 from 8193, and any other id returns null.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import com.jalrolor.app.smartlink.R;

public class ValueCommands extends EmptyCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean param) {
        return createWriteResult(R.id.command_switch, 4097, param ? 1 : 0);
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState device, int param) {
        return createWriteResult(R.id.command_wind_speed, 4098, param);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int param) {
        return createWriteResult(R.id.command_work_mode, 4124, param);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState device, float param) {
        // The cast binds before the multiply, so 22.7 becomes 22 and is sent as 220.
        CommandList.Command command = createWriteResult(R.id.command_set_temp, 4123, (int) param * 10);
        command.progress = param;
        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int param) {
        if (commandId == R.id.command_query_auto) {
            setReadFrame(3, 4097, 22);
            return buildFrame(true);
        } else if (commandId == R.id.command_query_auto_2) {
            setReadFrame(3, 8193, 8);
            return buildFrame(true);
        } else {
            return null;
        }
    }
}
