package event;

import org.greenrobot.eventbus.EventBus;

/** Posts a DeviceChangeEvent (eventId = an R.id, data) on the default bus. */
public class EventPoster {
    public static void post(int eventId, Object data) {
        EventBus.getDefault().post(new DeviceChangeEvent(eventId, data));
    }
}
