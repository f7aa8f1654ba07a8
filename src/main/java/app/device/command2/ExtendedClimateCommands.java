package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

/**
 * Adds an extra write to register 8 and moves the temperature to register 9, scaled by 10.
 */
public class ExtendedClimateCommands extends ClimateCommands {
    public CommandList.Command buildExtraCommand(DeviceState state, int param) {
        return createWriteResult(2131297148, 8, param);
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState device, float param) {
        CommandList.Command command = createWriteResult(2131297132, 9, (int) (param * 10.0f));
        command.progress = param;
        return command;
    }

    /**
     * The poll set is the same as the parent's.
     */
    @Override
    public byte[] buildPacket(int commandId, int state) {
        if (commandId == 2131297111) {
            setReadFrame(3, 0, 18);
            return buildFrame(true);
        } else if (commandId == 2131297102) {
            setReadFrame(1, 0, 8);
            return buildFrame(true);
        } else if (commandId == 2131297105) {
            setReadFrame(4, 0, 2);
            return buildFrame(true);
        } else {
            return null;
        }
    }
}
