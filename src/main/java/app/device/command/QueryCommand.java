/*
 * Pairs a command with its home id, which is stored in the inherited homeId field.
 */
package app.device.command;

public class QueryCommand extends DeviceKey {

    public QueryCommand(String homeid, CommandList.Command command) {
        super.homeId = homeid;
        this.command = command;
    }

    public CommandList.Command command;
}
