/*
 * Event carrying a device, a peer device and a tag. post fills in all three exactly as given,
 * nulls included, and sends the event to the default EventBus.
 */
package event;

import app.device.command.DeviceControllerObject;

public class CopyDeviceFinishEvent {
    public DeviceControllerObject device;
    public DeviceControllerObject peerDevice;
    public String tag;

    public static void post(DeviceControllerObject device, DeviceControllerObject peerDevice, String tag) {
        CopyDeviceFinishEvent copyDeviceFinishEvent = new CopyDeviceFinishEvent();
        copyDeviceFinishEvent.device = device;
        copyDeviceFinishEvent.peerDevice = peerDevice;
        copyDeviceFinishEvent.tag = tag;
        org.greenrobot.eventbus.EventBus.getDefault().post(copyDeviceFinishEvent);
    }
}
