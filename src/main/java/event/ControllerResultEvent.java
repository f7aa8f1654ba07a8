package event;

import app.device.command.CommandList;
import app.heatpump.DeviceState;

public class ControllerResultEvent {
    private ControllerResultEvent() {
    }

    /**
     * Uses the private constructor, so every field stays null and legacy stays false.
     */
    public static ControllerResultEvent empty() {
        return new ControllerResultEvent();
    }

    @Deprecated
    public boolean legacy;
    public CommandList.Command command;
    public DeviceState response;

    public ControllerResultEvent(CommandList.Command command, DeviceState state) {
        this.legacy = false;
        // Only one level is followed: response is the state's parent if it has one, otherwise the
        // state itself.
        if (state != null) {
            DeviceState parent = state.parent;
            this.response = parent != null ? parent : state;
        }
        if (command != null) {
            CommandList.Command linked = command.linkedCommand;
            this.command = linked != null ? linked : command;
        }
    }
}
