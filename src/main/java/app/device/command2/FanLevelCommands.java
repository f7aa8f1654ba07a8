/*
 * Places each device type in its own block of 16 holding registers starting at (deviceType - 1) *
 * 16: temperature at offset 0, speed 2, mode 3, switch 4. Queries read 5 holding registers from
 * the block start or 6 input registers from 64 past it. Example: deviceType 2 puts the switch at
 * register 20 and the input read at 80.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import com.jalrolor.app.smartlink.R;

public class FanLevelCommands extends EmptyCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        return createWriteResult(R.id.command_switch, ((getDeviceType() - 1) * 16) + 4, on ? 1 : 0);
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState state, int speed) {
        CommandList.Command result = createWriteResult(R.id.command_wind_speed, ((getDeviceType() - 1) * 16) + 2, speed);
        result.resultCode = speed;
        return result;
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return createWriteResult(R.id.command_work_mode, ((getDeviceType() - 1) * 16) + 3, mode);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float value) {
        // Truncates before scaling, so 22.7 is sent as 220, not 227.
        CommandList.Command result = createWriteResult(R.id.command_set_temp, (getDeviceType() - 1) * 16, ((int) value) * 10);
        result.progress = value;
        return result;
    }

    @Override
    public byte[] buildPacket(int commandId, int param) {
        if (commandId == R.id.command_query_auto_2) {
            setReadFrame(4, (getDeviceType() - 1) * 16 + 64, 6);
            return buildFrame(true);
        } else if (commandId == R.id.command_query_auto) {
            setReadFrame(3, (getDeviceType() - 1) * 16, 5);
            return buildFrame(true);
        } else {
            return null;
        }
    }
}
