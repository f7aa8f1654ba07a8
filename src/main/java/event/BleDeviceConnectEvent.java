package event;

import app.device.command.DeviceControllerObject;

/** Asks the device's detail screen to reconnect to it over BLE (device), for the rule it was about to send (ralviMex). */
public class BleDeviceConnectEvent {
    public DeviceControllerObject device;
    public Object ralviMex;
}
