/*
 * Sends every action as a function 0x10 block write of one register with 1 in the count field:
 * switch to register 2, mode 17, speed 19, temperature 20. The switch value is 170 for on and 85
 * for off. Its only query reads 21 registers from 0 with the caller's param as function code.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import com.jalrolor.app.smartlink.R;

public class SwitchCommands extends EmptyCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState device, boolean on) {
        int value;
        if (on) {
            value = 170;
        } else {
            value = 85;
        }
        // Each write frame holds 9 bytes before the CRC: address, function, register, count 1,
        // byte count 2 and the value.
        CommandList.Command command = createBlockWriteResult(R.id.command_switch, 2, 1, new int[]{value});
        if (on) {
            command.resultCode = 170;
        } else {
            command.resultCode = 85;
        }
        return command;
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState device, int speed) {
        CommandList.Command command = createBlockWriteResult(R.id.command_wind_speed, 19, 1, new int[]{speed});
        command.resultCode = speed;
        return command;
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState device, int mode) {
        return createBlockWriteResult(R.id.command_work_mode, 17, 1, new int[]{mode});
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState device, float brightness) {
        // Truncated to a whole number without scaling.
        CommandList.Command command = createBlockWriteResult(R.id.command_set_temp, 20, 1, new int[]{(int) brightness});
        command.progress = brightness;
        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int p) {
        if (commandId == R.id.command_query_auto) {
            // p serves as the function code and buildCommand also stores it as retryLimit; other
            // ids return null.
            setReadFrame(p, 0, 21);
            return buildFrame(true);
        }
        return null;
    }
}
