/*
 * Seeds the account with one gateway record (device_type "3", category 3), opens row 2 of the
 * chooser, and picks series index 1 and then type index 3 in the cascading spinners. It fills the
 * modbus address, name and room, then confirms. The cloud table then holds the gateway at index 0
 * and the new host at index 1, and the host shares the gateway's MAC.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.addScreenOfChooserRow;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idle;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandIns;

/** Adding a Climaveneta host from the "+" chooser: the series/type/loop/compressor cascade fills from the unit list and the host goes under the gateway with its type. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddCLIMAVENETAACHostDeviceControllerFragmentTest {

    @Test
    public void aHostIsAddedUnderTheGatewayWithItsUnitType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // The gateway must already be on the account, since the host is stored under its MAC.
            loginWith(app, hosts, device("accf23000009", "3", 3, 0, "Gateway"));
            FragmentHostActivity add = addScreenOfChooserRow(app, 2);
            ((Spinner) add.findViewById(R.id.series_spinner)).setSelection(1);
            // Idling after each selection lets the next spinner refill first; otherwise the type
            // would be picked from the old list.
            idle(3);
            ((Spinner) add.findViewById(R.id.type_spinner)).setSelection(3);
            idle(3);
            ((EditText) add.findViewById(R.id.modbus_address_input)).setText("3");
            ((EditText) add.findViewById(R.id.set_name_input)).setText("Plant room");
            ((EditText) add.findViewById(R.id.bxk_label)).setText("Basement");
            add.findViewById(R.id.direct_input).performClick();
            idleUntil(add::isFinishing);

            // Index 1, because index 0 is the seeded gateway.
            JSONObject added = hosts.cloud.state().table("device.controller").get(1);
            assertEquals("accf23000009", added.getString("device_mac"));
            // The protocol is not typed on the page; the screen sets 19 for this host itself.
            assertEquals(19, added.getInt("device_protocol"));
            assertEquals("W-W", added.getString("mainframe_series"));
            assertEquals("Heatpump+Recovery", added.getString("mainframe_type"));
            // No compressor spinner is touched, so "1" is its default selection.
            assertEquals("1", added.getString("compressor_number"));
        }
    }
}
