/*
 * Gives each device type a block of 8 holding registers at deviceType * 8: switch at offset 1,
 * mode 2, speed 3, temperature 4, the last as a whole number. The status query reads 13 input
 * registers from deviceType * 16, a different stride from the writes. Example: deviceType 2 puts
 * the switch at register 17 and starts the read at 32.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import com.jalrolor.app.smartlink.R;

public class TimedCommands extends EmptyCommandBuilder {

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean param) {
        return createWriteResult(R.id.command_switch, (getDeviceType() * 8) + 1, param ? 1 : 0);
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState device, int param) {
        return createWriteResult(R.id.command_wind_speed, (getDeviceType() * 8) + 3, param);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int param) {
        return createWriteResult(R.id.command_work_mode, (getDeviceType() * 8) + 2, param);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState device, float param) {
        CommandList.Command command = createWriteResult(R.id.command_set_temp, (getDeviceType() * 8) + 4, (int) param);
        command.progress = param;
        return command;
    }

    @Override
    public byte[] buildPacket(int queryType, int param) {
        if (queryType == R.id.command_query_auto) {
            setReadFrame(4, getDeviceType() * 16, 13);
        }
        // Other ids still build a frame from whatever the buffer last held.
        return buildFrame(true);
    }
}
