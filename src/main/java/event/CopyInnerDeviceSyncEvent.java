/*
 * Event carrying a device, a peer device and a name, which post sends to the default EventBus.
 */
package event;

import app.device.command.DeviceControllerObject;

public class CopyInnerDeviceSyncEvent {
    public DeviceControllerObject device;
    public String name;
    public DeviceControllerObject peerDevice;

    /**
     * Takes peerDevice first and device second, the reverse of CopyDeviceFinishEvent.post, so
     * callers must watch the argument order.
     */
    public static void post(DeviceControllerObject peerDevice, DeviceControllerObject device, String name) {
        CopyInnerDeviceSyncEvent copyInnerDeviceSyncEvent = new CopyInnerDeviceSyncEvent();
        copyInnerDeviceSyncEvent.peerDevice = peerDevice;
        copyInnerDeviceSyncEvent.device = device;
        copyInnerDeviceSyncEvent.name = name;
        org.greenrobot.eventbus.EventBus.getDefault().post(copyInnerDeviceSyncEvent);
    }
}
