/*
 * Runs the DFU transfer as the Nordic library's service, with debug logging off, nothing added to
 * its foreground notification, taps routed to CheckHomeNotificationActivity, and a one-second wait
 * before each disconnect while inBootloaderMode is set.
 */
package com.jalrolor.app.smartlink.iclick.ota.dfu;

import app.util.DebugLog;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;

import androidx.core.app.NotificationCompat;

import com.melritor.app.kit.ui.activity.CheckHomeNotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuDeviceSelector;

public class iCLICKDfuService extends DfuBaseService {
    /**
     * Static, so iCLICKDfuFragment can set it before starting the service and clear it on
     * completion or abort without holding a reference.
     */
    public static boolean inBootloaderMode;

    @Override
    protected DfuDeviceSelector getDeviceSelector() {
        return super.getDeviceSelector();
    }

    @Override
    protected boolean isDebug() {
        return false;
    }

    @Override
    protected void updateForegroundNotification(final NotificationCompat.Builder builder) {
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return CheckHomeNotificationActivity.class;
    }

    /**
     * 升级进行中时，断开连接前先等待1秒
     */
    @Override
    protected void disconnect(BluetoothGatt gatt) {
        if (inBootloaderMode) {
            try {
                DebugLog.debugPrint("iCLICKDfuService", "inBootLoaderMode " + inBootloaderMode + ", sleep 1000ms");
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.disconnect(gatt);
    }
}
