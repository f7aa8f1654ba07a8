package app.device.command;

import com.jalrolor.app.smartlink.widget.devicecheck.DeviceCheckResult;

/**
 * Pairs a check result with the time it was recorded.
 */
public class DeviceCheckEntry {
    public DeviceCheckResult result;
    public long timestamp;
}
