/*
 * Adds two 485 devices in turn through row 1 of the "+" chooser, each time on a fresh add screen,
 * and checks the stored rows and the local device list. The account starts with one device, the
 * gateway accf23000009, which takes row 0 of device.controller, so the i-th added device is read
 * at row i + 1. The first pass also types an address that is not a number and expects a toast
 * before the valid address is submitted.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.addScreenOfChooserRow;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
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

import app.command.ControllerManager;
import standin.StandIns;

/** Adding 485 devices under the account's gateway from the "+" chooser: the cloud stores each under the gateway with its typed address in hex, the device list gains them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddModbus485DeviceControllerFragmentTest {

    @Test
    public void a485DeviceIsAddedUnderTheGateway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts, device("accf23000009", "3", 3, 0, "Gateway"));
            // addresses typed as the forms show them (decimal), stored in hex; one typed as no number refused
            String[][] typed = {{"12", "0C", "Hall unit"}, {"200", "C8", "Hall fan"}};
            // Each typed entry holds the decimal address typed, the hex value expected in the
            // cloud and the device name: 12 is 0x0C and 200 is 0xC8.
            for (int i = 0; i < typed.length; i++) {
                String[] d = typed[i];
                FragmentHostActivity add = addScreenOfChooserRow(app, 1);
                EditText address = add.findViewById(R.id.address);
                ((EditText) add.findViewById(R.id.set_name_input)).setText(d[2]);
                ((EditText) add.findViewById(R.id.bxk_label)).setText("Hall");
                // Only the first pass tries the invalid "1x"; the screen must refuse it with the
                // 485 address toast and stay open so the same form can be corrected.
                if (i == 0) {
                    address.setText("1x");
                    add.findViewById(R.id.submit).performClick();
                    assertEquals(app.getString(R.string.alert_config_485_device_address), ShadowToast.getTextOfLatestToast());
                }
                // On the first pass this overwrites the refused value in the still-open form.
                address.setText(d[0]);
                add.findViewById(R.id.submit).performClick();
                idleUntil(add::isFinishing);
                assertTrue(add.isFinishing());
                // Row 0 is the gateway from login, so the first added device is row 1 and the
                // second is row 2.
                JSONObject added = hosts.cloud.state().table("device.controller").get(i + 1);
                // Each 485 device is stored under the gateway's MAC rather than one of its own.
                assertEquals("accf23000009", added.getString("device_mac"));
                assertEquals(d[2], added.getString("device_setname"));
                assertEquals(d[1], added.getString("modbus_address"));
            }
            // Three rows: the gateway plus the two added devices.
            assertEquals(3, hosts.cloud.state().table("device.controller").size());
            // A lookup with the label "Hall" finds both added devices in the local list.
            assertEquals(2, ControllerManager.getInstance().findDevicesByMac("Hall").size());
        }
    }
}
