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

import java.util.List;

import app.command.ControllerManager;
import standin.StandIns;

/** Adding a 485 device under the account's gateway from the "+" chooser: the cloud stores it under the gateway, the device list gains it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddModbus485DeviceControllerFragmentTest {

    @Test
    public void a485DeviceIsAddedUnderTheGateway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts, device("accf23000009", "3", 3, 0, "Gateway"));
            FragmentHostActivity add = addScreenOfChooserRow(app, 1);
            ((EditText) add.findViewById(R.id.address)).setText("2");
            ((EditText) add.findViewById(R.id.set_name_input)).setText("Hall unit");
            ((EditText) add.findViewById(R.id.bxk_label)).setText("Hall");
            add.findViewById(R.id.submit).performClick();
            idleUntil(add::isFinishing);

            List<JSONObject> devices = hosts.cloud.state().table("device.controller");
            assertEquals(2, devices.size());
            assertEquals("accf23000009", devices.get(1).getString("device_mac"));
            assertEquals("Hall unit", devices.get(1).getString("device_setname"));
            assertTrue(add.isFinishing());
            assertEquals(1, ControllerManager.getInstance().findDevicesByMac("Hall").size());
        }
    }
}
