package systemTimeValue;

/** A restore template asks its host to clear the hub's data before restoring; true when the command went out. */
public interface CommandCallback {
    boolean requestClearCommand(String extraData);
}
