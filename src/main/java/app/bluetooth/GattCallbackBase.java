/*
 * Abstract GATT callback that carries its device and mutable connection fields for subclasses;
 * connected starts false and connectionState starts at 1.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;

public abstract class GattCallbackBase extends BluetoothGattCallback {
    public BluetoothDevice device;
    public boolean connected = false;
    public int connectionState = 1;

    public GattCallbackBase(BluetoothDevice device) {
        this.device = device;
    }
}
