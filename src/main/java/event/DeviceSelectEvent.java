package event;

import device.DeviceInfo;

public class DeviceSelectEvent {
    public DeviceInfo device;
    public int state;

    /**
     * Arguments come as state, then device, matching BleDeviceConnectCancelEvent.post.
     */
    public static void post(int state, DeviceInfo deviceInfo) {
        DeviceSelectEvent deviceSelectEvent = new DeviceSelectEvent();
        deviceSelectEvent.state = state;
        deviceSelectEvent.device = deviceInfo;
        v5.c_2.d().m(deviceSelectEvent);
    }
}
