package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;
import app.util.DebugLog;

/**
 * The temperature is sent truncated with no ×10 scaling.
 */
public class TempSetCommands extends EmptyCommandBuilder {
    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean on) {
        return createWriteResult(2131297136, 0, on ? 1 : 0);
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int param) {
        return createWriteResult(2131297170, 1, param);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float temperature) {
        DebugLog.debugPrint("Modbus485ProtocolCommandBuilder", "buildTempSetCommand temp=" + temperature);
        return buildBrightnessCommandWithIndex(state, 2131297132, temperature);
    }

    /**
     * Each index maps to its own register, 2, 3 or 4; any other index returns null.
     */
    @Override
    public CommandList.Command buildBrightnessCommandWithIndex(DeviceState state, int index, float temperature) {
        CommandList.Command command = null;
        if (index == 2131297132) {
            command = createWriteResult(2131297132, 2, (int) temperature);
        } else if (index == 2131297133) {
            command = createWriteResult(2131297133, 3, (int) temperature);
        } else if (index == 2131297134) {
            command = createWriteResult(2131297134, 4, (int) temperature);
        }

        if (command != null) {
            command.progress = temperature;
        }

        return command;
    }

    @Override
    public byte[] buildPacket(int commandId, int retryCount) {
        if (commandId == 2131297111) {
            setReadFrame(3, 0, 21);
            return buildFrame(true);
        }

        if (commandId == 2131297112) {
            // Reads 51 holding registers starting at 48.
            setReadFrame(3, 48, 51);
            return buildFrame(true);
        }
        return null;
    }
}
