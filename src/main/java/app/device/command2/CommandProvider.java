package app.device.command2;

import app.device.command.CommandList;

/**
 * A device state that builds the follow-up command of a command sequence (the 069 panel sends the
 * next one a second after a set succeeded).
 */
public interface CommandProvider {
    CommandList.Command getCommand(int index);
}
