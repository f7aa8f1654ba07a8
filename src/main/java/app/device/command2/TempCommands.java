/*
 * Writes the switch to register 1 alongside mode and temperature, and answers every query id with
 * one read of 23 holding registers starting at register 1.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import com.jalrolor.app.smartlink.R;

/**
 * Mode goes to register 4 and the temperature, in tenths of a degree, goes to register 2.
 */
public class TempCommands extends EmptyCommandBuilder {

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        return createWriteResult(R.id.command_switch, 1, on ? 1 : 0);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int param) {
        return createWriteResult(R.id.command_work_mode, 4, param);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float param) {
        // Truncation drops anything past the tenths, so 21.55 gives 215.
        int scaledTemp = (int) (param * 10);
        CommandList.Command result = createWriteResult(R.id.command_set_temp, 2, scaledTemp);
        result.progress = param;
        return result;
    }

    @Override
    public byte[] buildPacket(int commandId, int mode) {
        setReadRegister(1, 23);
        return buildFrame(true);
    }
}
