package event;

/**
 * The app's general bus message: eventId names what changed (an R.id constant), data carries it;
 * source and target name the sending and the addressed screen where that matters.
 */
public class DeviceChangeEvent {
    public int eventId;
    public Object data;
    public String source;
    public String target;

    public DeviceChangeEvent() {
    }

    public DeviceChangeEvent(int eventId, Object data) {
        this.eventId = eventId;
        this.data = data;
    }
}
