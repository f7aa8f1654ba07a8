/*
 * Adds speed, mode and brightness commands to the on/off contract; the indexed brightness variant
 * takes an extra which argument.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

public interface ExtendedCommandBuilder extends CommandBuilder {
    CommandList.Command buildSpeedCommand(DeviceState state, int speed);

    CommandList.Command buildModeCommand(DeviceState state, int mode);

    CommandList.Command buildBrightnessCommand(DeviceState state, float brightness);

    CommandList.Command buildBrightnessCommandWithIndex(DeviceState state, int which, float brightness);
}
