package event;

import device.DeviceInfo;

public class BleDeviceConnectCancelEvent {
    public DeviceInfo device;
    public int state;

    /**
     * Arguments come as state, then device; both are set before the event is handed on.
     */
    public static void post(int state, DeviceInfo deviceInfo) {
        BleDeviceConnectCancelEvent bleDeviceConnectCancelEvent = new BleDeviceConnectCancelEvent();
        bleDeviceConnectCancelEvent.state = state;
        bleDeviceConnectCancelEvent.device = deviceInfo;
        v5.c_2.d().m(bleDeviceConnectCancelEvent);
    }
}
