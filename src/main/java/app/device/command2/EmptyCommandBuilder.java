/*
 * Gives every ExtendedCommandBuilder method a null result, so subclasses override only what their
 * device supports.
 */
package app.device.command2;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

public class EmptyCommandBuilder extends BaseFrameBuilder implements ExtendedCommandBuilder {

    @Override
    public CommandList.Command buildSwitchCommand(DeviceState state, boolean open) {
        return null;
    }

    @Override
    public CommandList.Command buildSpeedCommand(DeviceState state, int speed) {
        return null;
    }

    @Override
    public CommandList.Command buildModeCommand(DeviceState state, int mode) {
        return null;
    }

    @Override
    public CommandList.Command buildBrightnessCommand(DeviceState state, float brightness) {
        return null;
    }

    @Override
    public CommandList.Command buildBrightnessCommandWithIndex(DeviceState currentStatus, int which, float brightness) {
        // The index is ignored; the call dispatches to the subclass's buildBrightnessCommand, so
        // overriding that method covers this one too.
        return buildBrightnessCommand( currentStatus,  brightness);
    }
}
