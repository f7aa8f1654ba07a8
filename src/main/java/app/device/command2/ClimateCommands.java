/*
 * Maps device actions to function 6 single-register writes through createWriteResult: switch to
 * register 0, mode 1, fan speed 2, temperature 3 and the screen-lock flag 5. buildPacket answers
 * three query ids with read frames of function 3, 1 or 4 and returns null for any other id.
 */
package app.device.command2;

import app.ac.panel.CommandFactory;
import app.device.command.CommandList;
import app.heatpump.DeviceState;
import com.jalrolor.app.smartlink.R;

public class ClimateCommands extends EmptyCommandBuilder implements CommandFactory {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        return createWriteResult(R.id.command_switch, 0, on ? 1 : 0);
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState device, int speedValue) {
        return createWriteResult(R.id.command_wind_speed, 2, speedValue);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int param) {
        return createWriteResult(R.id.command_work_mode, 1, param);
    }

    @Override
    public CommandList.Command buildCommand(DeviceState device, boolean flag) {
        return createWriteResult(R.id.command_set_screen_lock, 5, flag ? 1 : 0);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState device, float param) {
        // Temperature is sent in tenths and truncated, so 22.56 becomes 225; progress keeps the
        // unscaled float.
        CommandList.Command command = createWriteResult(R.id.command_set_temp, 3, (int) (param * 10.0f));
        command.progress = param;
        return command;
    }

    @Override
    public byte[] buildPacket(int id, int state) {
        if (id == R.id.command_query_auto) {
            setReadFrame(3, 0, 18);
            return buildFrame(true);
        } else if (id == R.id.command_query_01h_status_for_protocol_002) {
            setReadFrame(1, 0, 8);
            return buildFrame(true);
        } else if (id == R.id.command_query_04h_status_for_protocol_002) {
            setReadFrame(4, 0, 2);
            return buildFrame(true);
        } else {
            // buildCommand then stores a null rawBytes for such ids.
            return null;
        }
    }
}
