package study;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

/** A key panel host that can send one key of a given device (the bridge panels' key picker uses it). */
public interface KeyDispatcher {
    void dispatchKey(DeviceControllerObject device, DeviceKey key);
}
