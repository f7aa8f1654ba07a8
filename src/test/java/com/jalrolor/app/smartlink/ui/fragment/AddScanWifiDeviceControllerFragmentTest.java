/*
 * Opens the add screen directly with the arguments the QR scanner would pass, then names the
 * device, places it in a room and saves. The screen reads the device's MAC and protocol fields
 * from the JSON argument, so the MAC field is filled before any input. The save writes the cloud
 * row, and the device then appears in local storage.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandIns;

/** A Wi-Fi device whose QR code was scanned (the scanner opens this screen for category 1): named and placed in a room, it is added to the account. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddScanWifiDeviceControllerFragmentTest {

    @Test
    public void theScannedWifiDeviceIsAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts);
            Bundle args = new Bundle();
            // extra_className picks the fragment that the host activity shows; the JSON query
            // carries the scanned device's MAC, category, protocol and type.
            args.putString("extra_className", AddScanWifiDeviceControllerFragment.class.getName());
            args.putString("Intents:extra_json_query", new JSONObject().put("device_mac", "accf23445566")
                    .put("device_protocol_category", 1).put("device_protocol", 1).put("device_type", "1").toString());
            FragmentHostActivity add = open(app, args);
            // The MAC field is filled from the JSON argument, not from user input.
            assertEquals("accf23445566", ((EditText) add.findViewById(R.id.device_mac)).getText().toString());
            ((EditText) add.findViewById(R.id.set_name_input)).setText("Study AC");
            ((EditText) add.findViewById(R.id.bxk_label)).setText("Study");
            add.findViewById(R.id.btn_save).performClick();
            // Waiting for the screen to finish ensures the save has completed before the cloud and
            // local checks.
            idleUntil(add::isFinishing);

            assertEquals("Study AC", hosts.cloud.state().table("device.controller").get(0).getString("device_setname"));
            // stored finds the device by MAC in local storage, so a non-null result shows the
            // added device was also recorded on the phone.
            assertNotNull(stored("accf23445566"));
        }
    }
}
