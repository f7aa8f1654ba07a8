/*
 * Opens the gateway change screen for the Wi-Fi device accf23000001 on an account that also has a
 * second gateway, accf23000009, and submits without any other input. The test then checks that the
 * device's cloud row and its local entry, looked up by the device's id, both carry the second
 * gateway's MAC.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.next;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import standin.StandIns;

/** Moving a Wi-Fi device under another gateway (a device menu's first item): the cloud and the local device list take the new gateway. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChangeHFWifiDeviceControllerFragmentTest {

    @Test
    public void aDeviceMovesToTheOtherGateway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts, device("accf23000001", "1", 1, 1, "AC"), device("accf23000009", "3", 3, 0, "Gateway 2"));
            DeviceControllerObject ac = stored("accf23000001");
            // launch starts the screen for the stored device; next builds the activity that was
            // started.
            ChangeHFWifiDeviceControllerFragment.launch(app, ac, null);
            FragmentHostActivity screen = next(app);
            // Submit runs with the screen's initial choice; the second gateway is the only other
            // one on the account.
            screen.findViewById(R.id.submit_button).performClick();
            idleUntil(screen::isFinishing);

            assertTrue(screen.isFinishing());
            assertEquals("accf23000009", hosts.cloud.state().table("device.controller").get(0).getString("device_mac"));
            // The local entry is looked up by id because its mac field now holds the gateway's
            // MAC.
            assertEquals("accf23000009", ControllerManager.getInstance().findSmartDeviceControllerObject(ac.id).mac);
        }
    }
}
