package event;

/** Asks the screen of this class (className, a full class name) to close. */
public class FinishEvent {
    public String className;
}
