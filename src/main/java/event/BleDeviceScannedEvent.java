/*
 * Event for a scanned Bluetooth device, sent on the default EventBus. postState leaves connected
 * at false, while postStateWithFlag also sets it, so subscribers see connected true only from the
 * second factory.
 */
package event;

import android.bluetooth.BluetoothDevice;

public class BleDeviceScannedEvent {
    /**
     * Stays false unless the event comes from postStateWithFlag.
     */
    public boolean connected = false;
    public BluetoothDevice device;
    public int state;

    public static void postState(int state, BluetoothDevice bluetoothDevice) {
        BleDeviceScannedEvent bleDeviceScannedEvent = new BleDeviceScannedEvent();
        bleDeviceScannedEvent.state = state;
        bleDeviceScannedEvent.device = bluetoothDevice;
        org.greenrobot.eventbus.EventBus.getDefault().post(bleDeviceScannedEvent);
    }

    public static void postStateWithFlag(int state, BluetoothDevice bluetoothDevice, boolean connected) {
        BleDeviceScannedEvent bleDeviceScannedEvent = new BleDeviceScannedEvent();
        bleDeviceScannedEvent.state = state;
        bleDeviceScannedEvent.device = bluetoothDevice;
        bleDeviceScannedEvent.connected = connected;
        org.greenrobot.eventbus.EventBus.getDefault().post(bleDeviceScannedEvent);
    }
}
