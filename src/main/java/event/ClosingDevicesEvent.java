package event;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/** Bluetooth devices whose connections are being closed. */
public class ClosingDevicesEvent {
    public List<BluetoothDevice> devices;
}
