package event;

/** A code was scanned: source = the request code of the screen that asked, content = the text, data = what was parsed from it (e.g. a device), if anything. */
public class ScanCodeEvent {
    public int source;
    public String content;
    public Object data;
}
