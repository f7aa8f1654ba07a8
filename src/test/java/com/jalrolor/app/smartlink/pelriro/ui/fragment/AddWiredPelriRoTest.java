/*
 * Checks that the wired-hub add page queries the hub before cloud registration. Both tests open
 * the page through PelriRoHelper.openAddDevice with type 4, fill MAC, name and room, submit, and
 * idle 2100 ms for the page's send delay. The static infoQuery scans the gateway's received frames
 * for the first 55FF0B frame. The first test waits for that frame, then for a second
 * device.controller row carrying protocol index 9 and the hub type's title. The second clears the
 * LAN configuration, submits a wrong MAC, waits for the info dialog to close and resubmits the
 * gateway's MAC.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.pelriro.PelriRoHelper;

/** Job 5: the wired hub's add page asks the hub for its device info (55FF0B) before it registers the hub with the cloud. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddWiredPelriRoTest {

    /**
     * Returns the first frame of three or more bytes that starts 55 FF 0B, or null if none does;
     * the length check keeps the index reads in range.
     */
    private static byte[] infoQuery(List<byte[]> frames) {
        for (byte[] f : frames) {
            // 0x55 and 0xff exceed Java's signed byte range, so those bytes are masked before
            // comparing; 0x0b fits and is compared directly.
            if (f.length >= 3 && (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && f[2] == 0x0b) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void submitAsksTheHubForItsInfo() throws Exception {
        try (Hub hub = new Hub(0)) {
            PelriRoHelper.openAddDevice(hub.app, 4, new Bundle()); // a wired hub type
            Intent intent = hub.nextStarted();
            assertEquals(AddWiredPelriRoDeviceControllerFragment.class.getName(), intent.getStringExtra("extra_className"));
            FragmentHostActivity add = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            ((EditText) add.findViewById(R.id.device_mac)).setText(hub.hosts.gateway.mac());
            ((EditText) add.findViewById(R.id.set_name_input)).setText("Hall hub");
            ((EditText) add.findViewById(R.id.bxk_label)).setText("Hall");
            add.findViewById(R.id.submit).performClick();
            // The page sends only after a delay, so the paused looper is moved past 2100 ms before
            // polling.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS); // the page's send delay
            Hub.waitFor(() -> infoQuery(hub.hosts.gateway.received()) != null);
            assertNotNull(infoQuery(hub.hosts.gateway.received()));
            // the hub's answer (version 9,1,0) gives the protocol index the cloud's addwire gets
            Hub.waitFor(() -> hub.hosts.cloud.state().table("device.controller").size() == 2);
            org.json.JSONObject added = hub.hosts.cloud.state().table("device.controller").get(1);
            assertEquals("9", added.optString("protocol_index"));
            assertEquals(hub.app.getString(R.string.hub_type_title), added.optString("device_name")); // the hub type's name
        }
    }

    /** The hub is reached through the cloud relay (no LAN address); a typed MAC no hub has fails, the corrected one is asked. */
    @Test
    public void aMacCorrectedAfterAFailedQueryIsAsked() throws Exception {
        try (Hub hub = new Hub(0)) {
            // An empty lan_host, a cleared cache and a null config for the gateway MAC leave no
            // LAN address, so the query goes through the cloud relay.
            hub.app.getSharedPreferences("develop_config", 0).edit().putString("lan_host", "").commit();
            app.command.ControllerManager.getInstance().staticLocalTcpServerConfigCache.clear();
            app.command.ControllerManager.getInstance().setLocalTcpServerConfigByMac(hub.hosts.gateway.mac(), null);
            PelriRoHelper.openAddDevice(hub.app, 4, new Bundle()); // a wired hub type
            FragmentHostActivity add = Robolectric.buildActivity(FragmentHostActivity.class, hub.nextStarted()).setup().get();
            EditText mac = add.findViewById(R.id.device_mac);
            mac.setText("a0b1c2d3e4f5"); // a typo
            ((EditText) add.findViewById(R.id.set_name_input)).setText("Hall hub");
            ((EditText) add.findViewById(R.id.bxk_label)).setText("Hall");
            add.findViewById(R.id.submit).performClick();
            // The info dialog is shown in the hosted fragment's child manager, so its tag is
            // looked up there.
            androidx.fragment.app.FragmentManager fm = add.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            // The dialog's tag going away marks the end of the query for the mistyped MAC.
            Hub.waitFor(() -> fm.findFragmentByTag("AddPelriRoDeviceControllerFragment:PelriRoGetDeviceInfoDialogFragment") == null); // the query failed
            mac.setText(hub.hosts.gateway.mac());
            // The second submit uses the gateway's MAC; the test passes only once infoQuery finds
            // the frame it sends.
            add.findViewById(R.id.submit).performClick();
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            Hub.waitFor(() -> infoQuery(hub.hosts.gateway.received()) != null);
        }
    }
}
