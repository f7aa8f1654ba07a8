/*
 * Pairs a device check view with a long timestamp.
 */
package app.device.command;

import com.jalrolor.app.smartlink.widget.devicecheck.AbstractDeviceCheckView;

public class DeviceCheckEntry {
    public AbstractDeviceCheckView result;
    public long timestamp;
}
