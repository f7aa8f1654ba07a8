/*
 * Opens row 5 of the "+" chooser for an account that already owns the device accf23000007, named
 * RF host, then types an RF address and saves. That device is row 0 of device.controller, so the
 * new device is read at row 1. It must carry the host's MAC and the typed address unchanged.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.addScreenOfChooserRow;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static org.junit.Assert.assertEquals;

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

import standin.StandIns;

/** Adding an RF433 device from the "+" chooser: it goes under the account's RF host with the typed RF address. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddRF433DeviceControllerFragmentTest {

    @Test
    public void anRf433DeviceIsAddedUnderTheRfHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts, device("accf23000007", "3", 4, 41, "RF host"));
            FragmentHostActivity add = addScreenOfChooserRow(app, 5);
            ((EditText) add.findViewById(R.id.rf_address)).setText("A1B2");
            add.findViewById(R.id.btn_save).performClick();
            // Saving is asynchronous under the paused looper; the screen finishing marks the cloud
            // write as done.
            idleUntil(add::isFinishing);

            JSONObject added = hosts.cloud.state().table("device.controller").get(1);
            assertEquals("accf23000007", added.getString("device_mac"));
            // The address is stored exactly as typed, A1B2, with no conversion.
            assertEquals("A1B2", added.getString("device_RFAddress"));
        }
    }
}
