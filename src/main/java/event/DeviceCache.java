package event;

import device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceCache {
    /**
     * Capacity 100 only presizes the list and does not limit its length.
     */
    public List<DeviceInfo> devices = new ArrayList<>(100);
}
