/*
 * Reuses ClimateCommands for switch, speed, mode and screen lock, adds a system-mode write to
 * register 8 and moves the temperature setpoint to register 9. Its query frames are the same three
 * reads as the parent's.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import com.jalrolor.app.smartlink.R;

public class ExtendedClimateCommands extends ClimateCommands {
    public CommandList.Command buildExtraCommand(DeviceState state, int param) {
        // Writes the value unchanged to register 8 with function 6.
        return createWriteResult(R.id.command_system_mode, 8, param);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState device, float param) {
        // Sent in tenths and truncated, so 21.5 becomes 215.
        CommandList.Command command = createWriteResult(R.id.command_set_temp, 9, (int) (param * 10.0f));
        command.progress = param;
        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int state) {
        if (commandId == R.id.command_query_auto) {
            setReadFrame(3, 0, 18);
            return buildFrame(true);
        } else if (commandId == R.id.command_query_01h_status_for_protocol_002) {
            setReadFrame(1, 0, 8);
            return buildFrame(true);
        } else if (commandId == R.id.command_query_04h_status_for_protocol_002) {
            setReadFrame(4, 0, 2);
            return buildFrame(true);
        } else {
            return null;
        }
    }
}
