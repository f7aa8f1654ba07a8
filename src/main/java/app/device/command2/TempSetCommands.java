/*
 * Writes switch to register 0, mode to 1, and up to three temperature setpoints to registers 2, 3
 * and 4, chosen by command id. Setpoints are truncated to whole numbers without scaling. Two query
 * ids read 21 registers from 0 or 51 registers from 48, and other ids give null.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

public class TempSetCommands extends EmptyCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        return createWriteResult(R.id.command_switch, 0, on ? 1 : 0);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int param) {
        return createWriteResult(R.id.command_work_mode, 1, param);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float temperature) {
        DebugLog.debugPrint("Modbus485ProtocolCommandBuilder", "buildTempSetCommand temp=" + temperature);
        // Logs the request, then always targets the first setpoint.
        return buildBrightnessCommandWithIndex(state, R.id.command_set_temp, temperature);
    }

    @Override
    public CommandList.Command buildBrightnessCommandWithIndex(DeviceState state, int index, float temperature) {
        CommandList.Command command = null;
        // Each id writes its own register and keeps its own id on the command; any other index
        // returns null.
        if (index == R.id.command_set_temp) {
            command = createWriteResult(R.id.command_set_temp, 2, (int) temperature);
        } else if (index == R.id.command_set_temp_2) {
            command = createWriteResult(R.id.command_set_temp_2, 3, (int) temperature);
        } else if (index == R.id.command_set_temp_3) {
            command = createWriteResult(R.id.command_set_temp_3, 4, (int) temperature);
        }

        if (command != null) {
            command.progress = temperature;
        }

        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int retryCount) {
        if (commandId == R.id.command_query_auto) {
            setReadFrame(3, 0, 21);
            return buildFrame(true);
        }

        if (commandId == R.id.command_query_auto_2) {
            setReadFrame(3, 48, 51);
            return buildFrame(true);
        }
        return null;
    }
}
