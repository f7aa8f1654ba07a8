package event;

/** A Wi-Fi broadcast passed on: action = the intent's action, intent = the Intent. */
public class WifiEvent {
    public String action;
    public Object intent;
}
