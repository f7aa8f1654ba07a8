package event;

import device.DeviceInfo;

public class CopyInnerDeviceSyncEvent {
    public DeviceInfo device;
    public String name;
    public DeviceInfo peerDevice;

    /**
     * Unlike CopyDeviceFinishEvent.post, the peer device comes first here and the string fills
     * name.
     */
    public static void post(DeviceInfo peerDevice, DeviceInfo device, String str) {
        CopyInnerDeviceSyncEvent copyInnerDeviceSyncEvent = new CopyInnerDeviceSyncEvent();
        copyInnerDeviceSyncEvent.peerDevice = peerDevice;
        copyInnerDeviceSyncEvent.device = device;
        copyInnerDeviceSyncEvent.name = str;
        v5.c_2.d().m(copyInnerDeviceSyncEvent);
    }
}
