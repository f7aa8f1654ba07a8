package event;

import app.device.command.DeviceControllerObject;
import app.device.command.RalviMex;

/**
 * Asks the hub detail screen to reconnect its iCLICK remote: posted when a rule command can't be
 * built because the remote's BLE device is gone. device is the remote; ralviMex the rule that waited.
 */
public class BleDeviceConnectEvent {
    public DeviceControllerObject device;
    public RalviMex ralviMex;
}
