/*
 * Bound in-process service that keeps a cache of connected devices keyed by address, layered on
 * ControlCommandSender's GATT callbacks. Each override updates the cache under its lock and then
 * calls the superclass, so superclass handling sees the updated state. A connection adds a fresh
 * wrapper and a disconnect removes it. A successful descriptor write marks a characteristic as
 * notifying, and a successful service discovery refills the service list. hasServices reads both
 * lists back, and clients reach the service through LocalBinder.
 */
package app.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.util.DebugLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@TargetApi(18)
public class BleService extends ControlCommandSender {

    private final IBinder binder = new LocalBinder();
    // Holds at most three connected devices; the evicted one gets its GATT closed
    public HashMap<String, BluetoothDeviceWrapper> deviceWrapperCache = new LinkedHashMap<String, BluetoothDeviceWrapper>(3) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, BluetoothDeviceWrapper> entry) {
            if (size() <= 3) {
                return super.removeEldestEntry(entry);
            }
            BluetoothDeviceWrapper oldWrapper = entry.getValue();
            BleService.this.closeGatt(oldWrapper.getAddress());
            return true;
        }
    };

    @Override
    public void postConnectionEvent(BluetoothGatt gatt, boolean connected) {
        if (!connected) {
            synchronized (this.deviceWrapperCache) {
                BluetoothDevice device = gatt.getDevice();
                String tag = device.getAddress();
                BluetoothDeviceWrapper wrapper = this.deviceWrapperCache.remove(tag);
                DebugLog.debugPrint("QADKBluetoothLeService", "internalConnectionStateChange remove connectedbluetoothDeviceWrapperCache " + tag + ", removed=" + (wrapper != null));
            }
        } else {
            synchronized (this.deviceWrapperCache) {
                BluetoothDevice device2 = gatt.getDevice();
                String tag2 = device2.getAddress();
                // A new wrapper replaces any previous one for the address, so the notifying and
                // service lists start empty on each connection.
                BluetoothDeviceWrapper wrapper2 = createDeviceWrapper(gatt.getDevice());
                this.deviceWrapperCache.put(tag2, wrapper2);
                DebugLog.debugPrint("QADKBluetoothLeService", "internalConnectionStateChange put connectedbluetoothDeviceWrapperCache " + tag2);
            }
        }
        super.postConnectionEvent(gatt, connected);
    }

    @Override
    public void handleDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        synchronized (this.deviceWrapperCache) {
            // Looks up the wrapper for this device; a descriptor write for a device not in the cache
            // is skipped here.
            BluetoothDeviceWrapper wrapper = this.deviceWrapperCache.get(gatt.getDevice().getAddress());
            if (wrapper == null) {
                DebugLog.debugPrint("QADKBluetoothLeService", "handleDescriptorWrite no wrapper for " + gatt.getDevice().getAddress());
            } else if (status == 0) {
                wrapper.addNotification(descriptor.getCharacteristic().getUuid().toString());
            } else {
                wrapper.removeNotification(descriptor.getCharacteristic().getUuid().toString());
            }
        }
        super.handleDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void handleServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == 0) {
            synchronized (this.deviceWrapperCache) {
                BluetoothDevice device = gatt.getDevice();
                String tag = device.getAddress();
                BluetoothDeviceWrapper wrapper = this.deviceWrapperCache.get(tag);
                if (wrapper != null) {
                    List<BluetoothGattService> gattServices = gatt.getServices();
                    // Cleared first so that a repeated discovery replaces the list instead of
                    // appending to it; a failed discovery or an uncached device leaves the list as
                    // it was.
                    wrapper.serviceUuids.clear();
                    for (BluetoothGattService gattService : gattServices) {
                        DebugLog.debugPrint("QADKBluetoothLeService", "internalServicesDiscovered add service " + gattService.getUuid().toString());
                        wrapper.serviceUuids.add(gattService.getUuid().toString());
                    }
                    DebugLog.debugPrint("QADKBluetoothLeService", "internalServicesDiscovered put findServicesUUIDList size=" + wrapper.serviceUuids.size());
                }
            }
        }
        super.handleServicesDiscovered(gatt, status);
    }

    /**
     * Hook that lets subclasses supply their own wrapper type; it is called on every connection.
     */
    protected BluetoothDeviceWrapper createDeviceWrapper(BluetoothDevice device) {
        return new BluetoothDeviceWrapper(device);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.debugPrint("QADKBluetoothLeService", "onBind()");
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    protected boolean hasServices(BluetoothGatt gatt) {
        boolean hasService;
        synchronized (this.deviceWrapperCache) {
            BluetoothDeviceWrapper wrapper = this.deviceWrapperCache.get(gatt.getDevice().getAddress());
            // True only when discovery has stored at least one service and at least one descriptor
            // write has succeeded for the device.
            hasService = wrapper.serviceUuids.size() > 0 && wrapper.notifyingUuids.size() > 0;
        }
        return hasService;
    }

    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        /**
         * Gives components bound in the same process direct access to this service instance.
         */
        public BleService getService() {
            return BleService.this;
        }
    }
}
