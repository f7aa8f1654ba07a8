/*
 * Contract for turning a device state and a boolean flag into one command.
 */
package app.ac.panel;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

public interface CommandFactory {
    CommandList.Command buildCommand(DeviceState deviceState, boolean flag);
}
