/*
 * Event that tells EventBus subscribers a device connection was cancelled. post fills in state and
 * device and sends the event to the default bus.
 */
package event;

import app.device.command.DeviceControllerObject;

public class BleDeviceConnectCancelEvent {
    public DeviceControllerObject device;
    public int state;

    public static void post(int state, DeviceControllerObject deviceInfo) {
        BleDeviceConnectCancelEvent bleDeviceConnectCancelEvent = new BleDeviceConnectCancelEvent();
        bleDeviceConnectCancelEvent.state = state;
        bleDeviceConnectCancelEvent.device = deviceInfo;
        org.greenrobot.eventbus.EventBus.getDefault().post(bleDeviceConnectCancelEvent);
    }
}
