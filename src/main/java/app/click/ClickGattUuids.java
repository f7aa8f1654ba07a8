package app.click;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * GATT service and characteristics of the iCLICK BLE remotes (one service: a write characteristic and a
 * notify characteristic), and the remotes' advertised name form "<model>_<id>[_<version>]".
 * The product's real UUID values are not in the tree; these are the usual 16-bit serial-module ones
 * (FFE0 service, FFE1 write, FFE2 notify), which the BLE stand-in is started with.
 */
public class ClickGattUuids {
    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb";
    public static final UUID PRIMARY_SERVICE_UUID = UUID.fromString(SERVICE_UUID);
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString(WRITE_UUID);
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString(NOTIFY_UUID);

    /** The parts of a device's advertised name split at '_' (none for a device without a name). */
    public static String[] splitDeviceName(BluetoothDevice device) {
        String name = device == null ? null : device.getName();
        if (name == null || name.isEmpty()) {
            return new String[0];
        }
        return name.split("_");
    }
}
