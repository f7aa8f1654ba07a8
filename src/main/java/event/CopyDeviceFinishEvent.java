package event;

import device.DeviceInfo;

/**
 * Holds a device, its peer device and a tag.
 */
public class CopyDeviceFinishEvent {
    public DeviceInfo device;
    public DeviceInfo peerDevice;
    public String tag;

    /**
     * Argument order is device, then peer, then tag, unlike CopyInnerDeviceSyncEvent.post.
     */
    public static void post(DeviceInfo device, DeviceInfo peerDevice, String str) {
        CopyDeviceFinishEvent copyDeviceFinishEvent = new CopyDeviceFinishEvent();
        copyDeviceFinishEvent.device = device;
        copyDeviceFinishEvent.peerDevice = peerDevice;
        copyDeviceFinishEvent.tag = str;
        v5.c_2.d().m(copyDeviceFinishEvent);
    }
}
