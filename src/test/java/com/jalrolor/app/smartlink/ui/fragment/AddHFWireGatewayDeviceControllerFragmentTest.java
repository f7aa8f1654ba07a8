package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.addScreenOfChooserRow;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.command.ControllerManager;
import standin.StandIns;

/** Adding a wired gateway from the "+" chooser: the LAN search lists the gateway, picking it fills the form, the cloud stores it with its LAN address. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddHFWireGatewayDeviceControllerFragmentTest {

    @Test
    public void aGatewayFoundOnTheLanIsAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            String uid = loginWith(app, hosts);
            // The seeded row gives the gateway's MAC, its local IP and a name; the form later
            // shows that name, and the local TCP config takes that IP.
            hosts.cloud.state().insert("user.lan.device", uid, new JSONObject().put("mac", hosts.gateway.mac())
                    .put("localip", "127.0.0.1").put("device_setname", "Hall gateway"));
            // Row 3 of the "+" chooser opens the wired gateway screen.
            FragmentHostActivity add = addScreenOfChooserRow(app, 3);
            add.findViewById(R.id.start_scan).performClick();
            RecyclerView found = add.findViewById(R.id.recyclerview);
            // The scan result arrives asynchronously, so the test waits until the list has at
            // least one item.
            idleUntil(() -> found.getAdapter().getItemCount() > 0);
            // The test has no real layout pass, so the RecyclerView is measured and laid out by
            // hand; until then it has no child views and getChildAt(0) would return null.
            found.measure(0, 0);
            found.layout(0, 0, 1000, 1000);
            found.getChildAt(0).performClick();
            // The form holds the MAC in lower case, whatever case the gateway server reports.
            assertEquals(hosts.gateway.mac().toLowerCase(), ((EditText) add.findViewById(R.id.device_mac)).getText().toString());
            assertEquals("Hall gateway", ((EditText) add.findViewById(R.id.set_name_input)).getText().toString());

            ((EditText) add.findViewById(R.id.bxk_label)).setText("Hall");
            add.findViewById(R.id.submit).performClick();
            // The screen finishing marks the submit as done before the cloud table is read.
            idleUntil(add::isFinishing);
            JSONObject stored = hosts.cloud.state().table("device.controller").get(0);
            assertEquals("Hall gateway", stored.getString("device_setname"));
            assertTrue(add.isFinishing());
            // The local TCP server config is keyed by the lower-cased MAC.
            assertEquals("127.0.0.1", ControllerManager.getInstance().getLocalTcpServerConfig(hosts.gateway.mac().toLowerCase()).localIp);
        }
    }
}
