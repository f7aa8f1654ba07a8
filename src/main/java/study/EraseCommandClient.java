package study;

/** A study host that can send the remote the command erasing a template's content; false when not sent. */
public interface EraseCommandClient {
    boolean sendEraseCommand(String argument);
}
