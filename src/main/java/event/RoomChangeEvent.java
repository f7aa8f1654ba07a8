/*
 * Event carrying a room and an int state.
 */
package event;

import app.device.command.RoomObject;

public class RoomChangeEvent {
    public RoomObject profile;
    public int state;

    /**
     * Takes the room before the state, unlike DeviceSelectEvent.post, which takes the state first.
     */
    public static final void post(RoomObject roomObject, int state) {
        RoomChangeEvent roomChangeEvent = new RoomChangeEvent();
        roomChangeEvent.profile = roomObject;
        roomChangeEvent.state = state;
        org.greenrobot.eventbus.EventBus.getDefault().post(roomChangeEvent);
    }
}
