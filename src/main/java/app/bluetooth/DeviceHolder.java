/*
 * Mutable holder for a single BluetoothDevice reference, null until set.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

public class DeviceHolder {
    public BluetoothDevice device;
}
