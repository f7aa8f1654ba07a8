/*
 * Event for one device's GATT activity, posted to the default EventBus. The shorter postEvent
 * overloads fill in status 0 and a null payload, and each post is then logged with its type.
 * Receivers filter with matchesAddress and check isSuccess.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGatt;

import app.util.DebugLog;

import org.greenrobot.eventbus.EventBus;

public class GattEvent {

    public Object payload;

    public int status;

    public static void postEvent(int deviceGattEventType, BleDeviceInfo deviceInfo) {
        postEvent(deviceGattEventType, deviceInfo, 0);
    }

    public static void postEvent(int deviceGattEventType,BleDeviceInfo deviceInfo,int status) {
        postEvent(deviceGattEventType,deviceInfo,status,null);
    }
    public static void postEvent(int deviceGattEventType, BleDeviceInfo deviceInfo, int status,Object payload) {
        GattEvent event = new GattEvent();
        event.type = deviceGattEventType;
        event.deviceInfo = deviceInfo;
        event.status = status;
        event.payload = payload;
        EventBus.getDefault().post(event);
        DebugLog.debugPrint("BluetoothDeviceGattEvent","post BluetoothDeviceGattEvent "+ deviceGattEventType);
    }

    public int type;
    public BleDeviceInfo deviceInfo;

    public boolean matchesAddress(String address) {
        // Compares deviceTag, not the device's hardware address, and ignores case.
        return deviceInfo != null && deviceInfo.deviceTag.equalsIgnoreCase(address);
    }

    public String getAddress() {
        // Returns an empty string when there is no deviceInfo, but null when deviceInfo has no
        // device.
        return deviceInfo != null ? deviceInfo.getAddress() : "";
    }

    public boolean isSuccess() {
        // GATT_SUCCESS equals 0, so events posted without a status count as successful.
        return  status == BluetoothGatt.GATT_SUCCESS;
    }
}
