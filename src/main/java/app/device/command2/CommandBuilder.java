/*
 * Base contract: build an on/off command for a device state.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

public interface CommandBuilder {
    CommandList.Command buildSwitchCommand(DeviceState state, boolean open);
}
