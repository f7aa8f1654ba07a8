package listener;

import app.controller.CommandException;
import app.device.command.CommandList;

/**
 * Something that sends gateway commands for a child view or panel: the device-check list, the panel
 * containers and the Yzk room screens implement it; rows and panels hold one to send their commands.
 */
public interface ControllerCommandListener {
    /** Sends (or queues) the command; false when it could not be handed on, CommandException when the gateway is offline or the send failed. */
    boolean sendCommand(CommandList.Command command) throws CommandException;
}
