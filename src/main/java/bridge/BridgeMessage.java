package bridge;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.BleDeviceInfo;

/**
 * One complete frame received from an iCLICK remote over BLE. iCLICKBluetoothLeService builds it
 * from the notification chunks of one characteristic; the sender then copies the state of the
 * command that was written (its command id travels in rssiValue, its result code in txPower, its
 * broadcast flag in autoConnect) onto it before it is posted. A command written to the remote
 * (ICLickRemoteHelper.buildPacket) is one too, so its packets, cloned by the sender, reach the
 * screens as BridgeMessage in the write and overtime events.
 */
public class BridgeMessage extends BleDeviceInfo {

    /** 0 once the frame is complete. */
    public int state = -1;

    /** The number before the first ';' of the reply text (for example 26 in "26;..."). */
    public int commandFlag = -1;

    /** The whole reply text, decoded from GB18030, with the trailing '#', ',' and ';' removed. */
    public String fullStringData = "";

    public BridgeMessage(BluetoothDevice device, String serviceUuid, String characteristicUuid) {
        super(device, serviceUuid, characteristicUuid);
    }

    /** A copy of the same class (the sender clones each packet it queues). */
    @Override
    public BridgeMessage clone() {
        BridgeMessage clone = new BridgeMessage(device, deviceName, deviceTag);
        clone.copyFrom(this);
        clone.state = state;
        clone.commandFlag = commandFlag;
        clone.fullStringData = fullStringData;
        return clone;
    }
}
