package event;

import device.DeviceInfo;

/**
 * Pairs untyped data with a DeviceInfo; both start null.
 */
public class DeviceDataHolder {
    public Object data;
    public DeviceInfo device;
}
