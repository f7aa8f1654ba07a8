/*
 * Plain mutable holder for one scan sighting: device, signal strength and scan state.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

public class ScanResultHolder {
    public int rssi;
    public int scanState;
    public BluetoothDevice device;
}
