package callback;

import app.device.command.DeviceControllerObject;

/** A host that sends a prepared command (a query, key or raw command) to a device over BLE. */
public interface BleEventDispatcher {
    void onDevicePrepared(DeviceControllerObject device, Object command);
}
