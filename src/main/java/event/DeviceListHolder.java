/*
 * Count plus device-key list; nothing here keeps count equal to the list size.
 */
package event;

import app.device.command.DeviceKey;

import java.util.List;

public class DeviceListHolder {
    public int count;
    public List<DeviceKey> devices;
}
