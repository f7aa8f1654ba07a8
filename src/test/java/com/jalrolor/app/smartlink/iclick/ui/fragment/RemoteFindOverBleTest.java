/*
 * Exercises the find-remote page against a BLE peripheral on the emulated adapter. Two tests share
 * one flow: one checks that the find command reaches the remote and the page reports it found. The
 * other also records the thread of every status-text change and requires it to be the main
 * looper's thread. The flow needs a fixed order: permissions, an enabled adapter and the BLE
 * feature come first, then the BLE manager is initialised again and the app's BLE service is
 * bound. Only then is the page opened, and the remote advertises only after a scan callback is
 * registered.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.service.iCLICKBluetoothLeService;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import app.bluetooth.BleManager;
import app.click.ClickGattUuids;
import standin.BleRemote;

/** "Find remote": the app scans for the remote, connects over BLE, writes command 7 in the iCLICK framing; the remote's "7;OK" shows as found. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteFindOverBleTest {

    @Test
    public void remoteIsScannedConnectedAndAnswersTheFindCommand() throws Exception {
        findRemote(new CopyOnWriteArrayList<>());
    }

    /** The scan result comes on the scan thread; the status text still changes only on the main thread. */
    @Test
    public void theStatusChangesOnlyOnTheMainThread() throws Exception {
        // A thread-safe list, since the text watcher may add to it from another thread while the
        // test reads it.
        List<Thread> threads = new CopyOnWriteArrayList<>();
        findRemote(threads);
        for (Thread thread : threads) {
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }

    private void findRemote(List<Thread> statusThreads) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The peripheral exposes the same primary service, write characteristic and notify
        // characteristic UUIDs the app's iCLICK code uses.
        try (BleRemote remote = new BleRemote("C0:11:22:33:44:55", "iCLICK-R1", ClickGattUuids.PRIMARY_SERVICE_UUID,
                ClickGattUuids.CHARACTERISTIC_UUID, ClickGattUuids.NOTIFY_CHARACTERISTIC_UUID)) {
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            BleManager.getInstance().init(app); // as on a phone with BLE (the app's init ran before the feature was set)
            iCLICKBluetoothLeService service = Robolectric.buildService(iCLICKBluetoothLeService.class).create().get();
            // Makes any bindService call for this component receive this service's binder, so the
            // page talks to the created instance.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, iCLICKBluetoothLeService.class), service.onBind(null));

            // as the remote list's "call" button opens it
            String json = new JSONObject().put("device_mac", "c01122334455").put("device_type", "20").toString();
            // Carries the fragment to host and the same JSON, with the remote's MAC and device
            // type, under both extra keys.
            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", iCLICKRemoteFindFragment.class.getName())
                    .putExtra("Intents:extra_json_query", json).putExtra("EXTRA_iCLICK_JSON", json);
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            // Idles the main looper in steps of 20 ms, at most 100 times, until the page has
            // registered a scan callback.
            for (int i = 0; i < 100 && shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TextView status = host.findViewById(R.id.status_text);
            // Only afterTextChanged records the thread, so each completed text change adds one
            // entry.
            status.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override public void afterTextChanged(Editable s) { statusThreads.add(Thread.currentThread()); }
            });
            remote.start(); // advertises while the app scans
            // The found message is looked up by numeric resource id before the remote starts, for
            // comparison in the wait.
            String found = app.getString(2131888136);
            // Sleeps in real time between idles, for up to 800 steps of 25 ms, because BLE packets
            // arrive on other threads while main-thread posts need idling to run.
            for (int i = 0; i < 800 && !found.contentEquals(status.getText()); i++) { // each packet waits its 3 s send delay
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(found, status.getText().toString());
            // The log holds packets as the remote parsed them, so the find command appears as 7;
            // with its separator.
            assertTrue(remote.received().contains("7;"));
        }
    }
}
