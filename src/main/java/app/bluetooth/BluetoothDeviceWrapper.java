/*
 * Per-device state kept by BleService: the device, plus two sets of UUID strings, one for
 * characteristics with notifications on and one for discovered services.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class BluetoothDeviceWrapper {
    public BluetoothDevice device;
    public HashSet<String> notifyingUuids = new HashSet<>(10);
    public ArrayList<String> serviceUuids = new ArrayList<>(10);

    public BluetoothDeviceWrapper(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Exact, case-sensitive match, unlike hasService.
     */
    public boolean isNotifying(String uuid) {
        return this.notifyingUuids.contains(uuid);
    }

    public String getAddress() {
        return this.device.getAddress();
    }

    /**
     * Linear scan that ignores case, so an upper-case UUID still matches the lower-case strings
     * that UUID.toString produces.
     */
    public boolean hasService(String serviceUuid) {
        Iterator<String> it = this.serviceUuids.iterator();
        while (it.hasNext()) {
            String elem = it.next();
            if (elem.equalsIgnoreCase(serviceUuid)) {
                return true;
            }
        }
        return false;
    }

    public void removeNotification(String uuid) {
        this.notifyingUuids.remove(uuid);
    }

    public void addNotification(String uuid) {
        this.notifyingUuids.add(uuid);
    }
}
