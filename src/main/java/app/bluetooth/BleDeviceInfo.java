/*
 * Mutable record of one BLE device as scanning and connecting see it: identity (device, name, tag,
 * alias), scan payloads, timing, signal and connection settings, all as public fields. clone and
 * copyFrom carry over most fields. copyStateFrom moves only timing, signal and connection settings
 * onto an existing record.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BleDeviceInfo {

    public String deviceAlias;
    public boolean autoConnect;
    public String deviceName;
    public String deviceTag;
    public String localName;
    public BluetoothDevice device;

    public boolean connected = true;
    public long lastUpdateTime = 1;
    public byte[] scanRecord;
    public int rssiValue = -1;

    public long firstSeenTime = -1;
    public long lastScanTime = -1;
    public long lastSeenTime;
    public int txPower;
    public int bondState = -1;
    public boolean pending = false;
    public int retryCount = 0;
    public int maxRetries = -1;
    public byte[] manufacturerData;
    public byte[] advertisedData;
    public byte[] serviceData;
    public boolean scanning = false;
    /** Set on a command sent while a study key waits for its code (the BLE service may deliver the code). */
    public boolean enabled = false;

    public BleDeviceInfo(BluetoothDevice btdevice,
                         String deviceName, String deviceTag) {
        this.device = btdevice;
        this.deviceName = deviceName;
        this.deviceTag = deviceTag;
    }

    public int mtuSize;

    /**
     * Used only by clone, and copyFrom then overwrites both empty strings.
     */
    private BleDeviceInfo() {
        this.deviceName = "";
        this.deviceTag = "";
    }

    /**
     * Builds through the private constructor and then copyFrom, so the copy shares its byte arrays
     * and device with this object.
     */
    @Override
    public BleDeviceInfo clone() {
        BleDeviceInfo clone = new BleDeviceInfo();
        clone.copyFrom(this);
        return clone;
    }

    /**
     * Assigns field by field: byte arrays and the device are shared with src, not copied.
     * localName, pending, scanMode and connectionPriority keep this object's own values.
     */
    public void copyFrom(BleDeviceInfo src) {
        this.enabled = src.enabled;
        this.notifyEnabled = src.notifyEnabled;
        this.retryEnabled = src.retryEnabled;
        this.scanRecord = src.scanRecord;
        this.serviceData = src.serviceData;
        this.deviceName = src.deviceName;
        this.deviceTag = src.deviceTag;
        this.lastSeenTime = src.lastSeenTime;
        this.device = src.device;
        this.lastUpdateTime = src.lastUpdateTime;
        this.rssiValue = src.rssiValue;
        this.manufacturerData = src.manufacturerData;
        this.advertisedData = src.advertisedData;
        this.connected = src.connected;
        this.deviceAlias = src.deviceAlias;
        this.timeoutMillis = src.timeoutMillis;
        this.firstSeenTime = src.firstSeenTime;
        this.txPower = src.txPower;
        this.autoConnect = src.autoConnect;
        this.mtuSize = src.mtuSize;
        this.bondState = src.bondState;
        this.retryCount = src.retryCount;
        this.lastScanTime = src.lastScanTime;
        this.maxRetries = src.maxRetries;
        this.scanning = src.scanning;
    }

    /**
     * Returns null when no device is attached, so callers get no address instead of an exception.
     */
    public String getAddress() {
        if (device != null) {
            return device.getAddress();
        }
        return null;
    }

    /**
     * Leaves identity (device, name, tag), scan payloads and the connected and enabled flags
     * untouched, so this record keeps its own scan data while timing and settings come from src.
     */
    public void copyStateFrom(BleDeviceInfo src) {
        this.firstSeenTime = src.firstSeenTime;
        this.lastUpdateTime = src.lastUpdateTime;
        this.rssiValue = src.rssiValue;

        this.deviceAlias = src.deviceAlias;
        this.txPower = src.txPower;
        this.autoConnect = src.autoConnect;
        this.mtuSize = src.mtuSize;
        this.bondState = src.bondState;
        this.lastScanTime = src.lastScanTime;
        this.maxRetries = src.maxRetries;
    }

    public int scanMode = 1;
    public boolean notifyEnabled = true;
    public boolean retryEnabled = true;
    public long timeoutMillis = 3000;
    public int connectionPriority;
}
