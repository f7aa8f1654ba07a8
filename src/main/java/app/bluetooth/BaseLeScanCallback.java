/*
 * Base for legacy BLE scan callbacks: subclasses implement onLeScan and may override the hooks,
 * whose defaults allow scanning, do nothing on start or stop and never retry. startTimeout arms a
 * delayed task. Stopping cancels that task, unregisters this callback from BleManager and stops
 * the scan, all under this object's lock.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

public abstract class BaseLeScanCallback implements BluetoothAdapter.LeScanCallback {

    private Handler handler;
    private Runnable timeoutTask;

    public boolean isScanAllowed() {
        return true;
    }

    public void onScanStart() {
        // 默认实现为空
    }

    public void onScanStop() {
        // 默认实现为空
    }

    public boolean shouldRetry(){
        return false;
    }

    synchronized void startTimeout(Handler handler, Runnable callback) {
        this.handler = handler;
        this.timeoutTask = callback;
        // Runs callback 30 seconds (30000 ms) later unless a stop removes it first; a stop before
        // any startTimeout skips the removal because handler is still null.
        this.handler.postDelayed(callback, 30000L);
    }

    public synchronized void stopScanWithReason(String reason) {
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        BleManager.getInstance().removeLeScanListener(this);
        BleManager.getInstance().stopLeScan2();
    }


    @Override
    public abstract void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);


    public synchronized void stopScan() {
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        BleManager.getInstance().removeLeScanListener(this);
        BleManager.getInstance().stopLeScan2();
    }

}
