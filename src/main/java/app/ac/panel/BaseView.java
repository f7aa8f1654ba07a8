package app.ac.panel;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

/**
 * Minimal view contract shared by all panels.
 */
public interface BaseView {
    void handleCommand(CommandList.Command command, DeviceState deviceState);

    /** Panels without a power switch ignore it. */
    default void setPowerSwitch(boolean on) {
    }

    void updateFromDevice(DeviceState deviceState);
}
