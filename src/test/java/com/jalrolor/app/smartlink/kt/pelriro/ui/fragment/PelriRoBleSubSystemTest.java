package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 9: the hub settings' BLE sub-system item opens the sub-system page, which asks the hub for its BLE sub-system (55FF84 frame) and shows its inner remotes (none: the empty-list message). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoBleSubSystemTest {

    private static byte[] bleFrame(List<byte[]> frames) {
        for (byte[] f : frames) {
            if (f.length >= 3 && (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && (f[2] & 0xff) == 0x84) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void subSystemPageQueriesTheHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            String wifiHub = new JSONObject(hub.device().json).put("protocol_index", "10").toString(); // the row is offered on Wi-Fi hubs
            Bundle extras = new Bundle();
            extras.putString("extra_super_repeater_json_string", wifiHub);
            extras.putString("Intents:extra_json_query", wifiHub);
            extras.putInt("Intents:extra_theme", R.style.AppTheme_PelriRoConfig);
            extras.putString("extra_className", PelriRoConfigFragmentV2.class.getName());
            FragmentHostActivity settings = hub.open(extras);
            // the settings page first asks the hub for its info behind a progress dialog; its row is tapped once that has closed
            androidx.fragment.app.FragmentManager settingsDialogs = settings.getContentFragment().getChildFragmentManager();
            Hub.waitFor(() -> settingsDialogs.findFragmentByTag("PelriRoConfigFragment:PelriRoGetDeviceInfoDialogFragment") == null);
            settings.findViewById(R.id.configure_dtu_ble_subsystem_panel).performClick();
            Intent page = hub.nextStarted();
            assertEquals(PelriRoBleSubSystemManageFragment.class.getName(), page.getStringExtra("extra_className"));

            Robolectric.buildActivity(FragmentHostActivity.class, page).setup();
            Hub.waitFor(() -> bleFrame(hub.hosts.gateway.received()) != null);
            assertNotNull(bleFrame(hub.hosts.gateway.received()));
            // the hub's answer names no inner remote: the page says its list is empty
            String empty = hub.app.getString(R.string.hint_iclick_cardholder_item_count, 0);
            Hub.waitFor(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(empty, ShadowToast.getTextOfLatestToast());
        }
    }
}
