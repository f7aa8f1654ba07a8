/*
 * Event about a device's network setup, carrying a message, an optional local TCP server config,
 * the device and a tag, sent to the default EventBus. post is postWithTag with an empty tag, so
 * isTagEmpty returns true for those events, and also when the tag is null.
 */
package event;

import app.device.command.DeviceControllerObject;
import app.transport.LocalTcpServerConfig;
import android.text.TextUtils;

public class DeviceNetworkConfigEvent {
    public DeviceControllerObject device;
    public LocalTcpServerConfig listener = null;
    public String message;
    public String tag;

    public static void post(String message, LocalTcpServerConfig localTcpServerConfig, DeviceControllerObject deviceInfo) {
        postWithTag("", message, localTcpServerConfig, deviceInfo);
    }

    public static void postWithTag(String tag, String message, LocalTcpServerConfig localTcpServerConfig, DeviceControllerObject deviceInfo) {
        DeviceNetworkConfigEvent deviceNetworkConfigEvent = new DeviceNetworkConfigEvent();
        deviceNetworkConfigEvent.tag = tag;
        deviceNetworkConfigEvent.device = deviceInfo;
        deviceNetworkConfigEvent.listener = localTcpServerConfig;
        deviceNetworkConfigEvent.message = message;
        org.greenrobot.eventbus.EventBus.getDefault().post(deviceNetworkConfigEvent);
    }

    public String getDeviceName() {
        DeviceControllerObject deviceInfo = this.device;
        // Returns the device's mac field, not a display name, and an empty string when no device
        // is set.
        return deviceInfo != null ? deviceInfo.mac : "";
    }

    public boolean isTagEmpty() {
        return TextUtils.isEmpty(this.tag);
    }
}
