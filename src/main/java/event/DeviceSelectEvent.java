/*
 * Event giving a device and an int state; post sets both and sends the event to the default
 * EventBus.
 */
package event;

import app.device.command.DeviceControllerObject;

public class DeviceSelectEvent {
    public DeviceControllerObject device;
    public int state;

    public static void post(int state, DeviceControllerObject deviceInfo) {
        DeviceSelectEvent deviceSelectEvent = new DeviceSelectEvent();
        deviceSelectEvent.state = state;
        deviceSelectEvent.device = deviceInfo;
        org.greenrobot.eventbus.EventBus.getDefault().post(deviceSelectEvent);
    }
}
