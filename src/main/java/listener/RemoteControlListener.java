package listener;

import app.device.command.DeviceControllerObject;

/** Host of a hub's inner BLE remote list: switches the hub to one remote, or opens a remote's panel. */
public interface RemoteControlListener {
    void requestSwitchBleRemote(String deviceToken);

    void openRemotePanel(DeviceControllerObject device);
}
