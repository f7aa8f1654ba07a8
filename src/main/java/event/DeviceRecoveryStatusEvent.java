package event;

import org.greenrobot.eventbus.EventBus;

/** Progress of restoring a device's data (status; 3 = done and the screen closes), with a message and the device. */
public class DeviceRecoveryStatusEvent {
    public int status;
    public String message;
    public Object device;

    public DeviceRecoveryStatusEvent() {
    }

    public DeviceRecoveryStatusEvent(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
