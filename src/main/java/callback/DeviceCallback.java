package callback;

import app.device.command.DeviceControllerObject;

/** Hands back the device the user picked (or null when the picker was left without a choice). */
public interface DeviceCallback {
    void onDeviceSelected(DeviceControllerObject device);
}
