/*
 * Event with an action, a type and a device-key list. post keeps the list reference as given and
 * sends the event to the default EventBus.
 */
package event;

import app.device.command.DeviceKey;

import java.util.List;

public class DeviceListEvent {
    public String action;
    public List<DeviceKey> devices;
    public int type;

    public static void post(String action, int type, List<DeviceKey> list) {
        DeviceListEvent deviceListEvent = new DeviceListEvent();
        deviceListEvent.action = action;
        deviceListEvent.devices = list;
        deviceListEvent.type = type;
        org.greenrobot.eventbus.EventBus.getDefault().post(deviceListEvent);
    }
}
