package event;

import device.DeviceInfo;
import app.transport.LocalTcpServerConfig;
import android.text.TextUtils;

public class DeviceNetworkConfigEvent {
    public DeviceInfo device;
    public LocalTcpServerConfig listener = null;
    public String message;
    public String tag;

    /**
     * Passes an empty tag, so isTagEmpty() returns true for events posted this way.
     */
    public static void post(String str, LocalTcpServerConfig localTcpServerConfig, DeviceInfo deviceInfo) {
        postWithTag("", str, localTcpServerConfig, deviceInfo);
    }

    /**
     * Argument order is tag, then message.
     */
    public static void postWithTag(String tag, String message, LocalTcpServerConfig localTcpServerConfig, DeviceInfo deviceInfo) {
        DeviceNetworkConfigEvent deviceNetworkConfigEvent = new DeviceNetworkConfigEvent();
        deviceNetworkConfigEvent.tag = tag;
        deviceNetworkConfigEvent.device = deviceInfo;
        deviceNetworkConfigEvent.listener = localTcpServerConfig;
        deviceNetworkConfigEvent.message = message;
        v5.c_2.d().m(deviceNetworkConfigEvent);
    }

    /**
     * Returns the device's mac, not a display name, and returns an empty string when device is
     * null.
     */
    public String getDeviceName() {
        DeviceInfo deviceInfo = this.device;
        return deviceInfo != null ? deviceInfo.mac : "";
    }

    public boolean isTagEmpty() {
        return TextUtils.isEmpty(this.tag);
    }
}
