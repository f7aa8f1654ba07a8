package event;

/** Asks the screen of this class (className, a full class name) to close; device = the device it was about, if any. */
public class FinishEvent {
    public String className;
    public Object device;
}
