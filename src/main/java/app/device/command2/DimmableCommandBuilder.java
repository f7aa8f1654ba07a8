/*
 * Adds position commands, with progress as a float, to the on/off contract.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

public interface DimmableCommandBuilder extends CommandBuilder {
    CommandList.Command buildPositionCommand(DeviceState state, float progress);
}
