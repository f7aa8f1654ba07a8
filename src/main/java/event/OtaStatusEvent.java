package event;

import org.greenrobot.eventbus.EventBus;

/**
 * The state of a firmware update, posted on the EventBus. status: 1 finished, 2 failed (other
 * values are progress states of the poster). source is the R.id of the screen or action that
 * started the update; device is the updated device (its firmware info or record).
 */
public class OtaStatusEvent {
    public int status;
    public int source;
    public Object device;
    public String title;
    public String message;

    public void post() {
        EventBus.getDefault().post(this);
    }

    public static void show(int status, String message) {
        OtaStatusEvent event = new OtaStatusEvent();
        event.status = status;
        event.message = message;
        event.post();
    }

    @Override
    public String toString() {
        return "OtaStatusEvent{status=" + status + ", source=" + source + ", title=" + title + ", message=" + message + "}";
    }
}
