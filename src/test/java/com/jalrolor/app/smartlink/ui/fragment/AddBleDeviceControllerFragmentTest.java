/*
 * Grants the Bluetooth and location permissions, enables the adapter and the BLE feature, logs in,
 * and opens row 6 of the chooser. The scan button opens a scan screen, and only after that does a
 * BleRemote start advertising as BLE-T1 at C0:11:22:33:44:66. Picking the first list row closes
 * the scan screen and hands the address back to the add screen. Confirm is then pressed twice:
 * first with an empty name, which leaves the cloud's device table empty, then with a name, which
 * adds the record.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.addScreenOfChooserRow;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idle;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import standin.BleRemote;
import standin.StandIns;

/** Adding a BLE device from the "+" chooser: the scan screen lists the device nearby, the picked one's address fills the add screen; an empty name is refused, and the device is added with its address, name and room. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddBleDeviceControllerFragmentTest {

    @Test
    public void theScannedDeviceIsAddedWithItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One random UUID fills all three UUID slots; the assertions read none of them back.
        UUID any = UUID.randomUUID();
        try (StandIns hosts = StandIns.startAll(app); BleRemote nearby = new BleRemote("C0:11:22:33:44:66", "BLE-T1", any, any, any)) {
            // Permissions are granted before any screen opens, so the scan starts with them
            // already held.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            loginWith(app, hosts);
            FragmentHostActivity add = addScreenOfChooserRow(app, 6);
            add.findViewById(R.id.bt_scan_add).performClick();
            FragmentHostActivity scan = next(add);
            // The remote starts only once the scan screen exists, after the screen's own setup has
            // run.
            nearby.start();
            ListView found = scan.findViewById(R.id.ble_device_list);
            // Waits until the scan list shows at least one device before picking row 0.
            idleUntil(() -> found.getAdapter().getCount() > 0);
            found.performItemClick(null, 0, 0);
            idleUntil(scan::isFinishing);

            // The picked address arrives lower-cased with its colons removed: C0:11:22:33:44:66
            // becomes c01122334466.
            assertEquals("c01122334466", ((EditText) add.findViewById(R.id.bt_mac_input)).getText().toString());
            ((EditText) add.findViewById(R.id.set_name_input)).setText("");
            ((EditText) add.findViewById(R.id.bxk_label)).setText("Hall");
            add.findViewById(R.id.direct_input).performClick();
            // Two idle rounds let the refusal toast be posted before it is read.
            idle(2);
            assertEquals(app.getString(R.string.device_name_is_null), ShadowToast.getTextOfLatestToast());
            // The empty name is refused before anything reaches the cloud, so the table stays
            // empty.
            assertTrue(hosts.cloud.state().table("device.controller").isEmpty());
            ((EditText) add.findViewById(R.id.set_name_input)).setText("Desk lamp");
            add.findViewById(R.id.direct_input).performClick();
            idleUntil(add::isFinishing);
            JSONObject added = hosts.cloud.state().table("device.controller").get(0);
            // The Bluetooth address is stored under iclick_bt_mac.
            assertEquals("c01122334466", added.getString("iclick_bt_mac"));
            assertEquals("Desk lamp", added.getString("device_setname"));
            assertEquals("Hall", added.getString("bxk_label"));
        }
    }
}
