/*
 * Device list holder; 100 is the initial capacity only, not a limit.
 */
package event;

import app.device.command.DeviceControllerObject;

import java.util.ArrayList;
import java.util.List;

public class DeviceCache {
    public List<DeviceControllerObject> devices = new ArrayList<>(100);
}
