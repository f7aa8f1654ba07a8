package event;

import org.greenrobot.eventbus.EventBus;

/**
 * The state of restoring a device from a backup or template, posted on the EventBus. status: 1 the
 * recovery flow was left (done), 3 recovered and the device's screens close; device is the
 * recovered device record.
 */
public class DeviceRecoveryStatusEvent {
    public int status;
    public String message;
    public Object device;

    public DeviceRecoveryStatusEvent(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
