/*
 * Opens row 7 of the chooser, fills only the MAC field and confirms. It expects the
 * missing-address toast and no cloud record. It then fills the Bluetooth address, confirms again
 * and waits for the screen to finish. The added record keeps the two inputs apart: mac_scan_input
 * becomes device_mac and bt_mac_input becomes iclick_bt_mac.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.addScreenOfChooserRow;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Adding a BLE flow meter from the "+" chooser: without its Bluetooth address it says so; with it, the meter is added under its own MAC. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddBleFlowMeterDeviceControllerFragmentTest {

    @Test
    public void theMeterNeedsItsBluetoothAddressAndIsAddedUnderItsMac() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts);
            FragmentHostActivity add = addScreenOfChooserRow(app, 7);
            ((EditText) add.findViewById(R.id.mac_scan_input)).setText("accf23778899");
            add.findViewById(R.id.direct_input).performClick();
            // No looper idle runs before this check, so the toast is raised within the click
            // itself.
            assertEquals(app.getString(R.string.device_address_c_is_null), ShadowToast.getTextOfLatestToast());
            // The refused add leaves the cloud's device table empty.
            assertTrue(hosts.cloud.state().table("device.controller").isEmpty());

            ((EditText) add.findViewById(R.id.bt_mac_input)).setText("c01122334477");
            add.findViewById(R.id.direct_input).performClick();
            // The screen finishes only after the add succeeds, so the record can be read right
            // after.
            idleUntil(add::isFinishing);
            JSONObject added = hosts.cloud.state().table("device.controller").get(0);
            assertEquals("accf23778899", added.getString("device_mac"));
            assertEquals("c01122334477", added.getString("iclick_bt_mac"));
        }
    }
}
