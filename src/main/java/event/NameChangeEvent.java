package event;

/** A device was renamed: source = the R.id of the screen that renamed it, deviceId, the new name. */
public class NameChangeEvent {
    public int source;
    public long deviceId;
    public String name;
}
