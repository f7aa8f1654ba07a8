package event;

import app.device.command.DeviceControllerObject;

/**
 * Pairs untyped data with a DeviceControllerObject; both start null.
 */
public class DeviceDataHolder {
    public Object data;
    public DeviceControllerObject device;
}
