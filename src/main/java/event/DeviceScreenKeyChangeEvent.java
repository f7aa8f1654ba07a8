/*
 * Key diff holding added and removed lists, a count and a timestamp.
 */
package event;

import app.device.command.DeviceKey;

import java.util.List;

public class DeviceScreenKeyChangeEvent {
    public List<DeviceKey> added;
    public int count;
    public List<DeviceKey> removed;
    public long timestamp;
}
