package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.PelriRoConfigFragmentV2;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** Job 7: the hub settings (opened from the hub list) clear the hub's scenes with a 55FF07 frame over the gateway link. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoConfigTest {

    private static byte[] clearFrame(List<byte[]> frames) {
        for (byte[] f : frames) {
            if (f.length >= 4 && (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && f[2] == 0x07) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void clearReachesTheHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            // what the hub list's settings button opens
            Bundle extras = new Bundle();
            extras.putString("extra_super_repeater_json_string", hub.device().json);
            extras.putString("Intents:extra_json_query", hub.device().json);
            extras.putInt("Intents:extra_theme", R.style.AppTheme_PelriRoConfig);
            extras.putString("extra_className", PelriRoConfigFragmentV2.class.getName());
            FragmentHostActivity host = hub.open(extras);
            host.findViewById(R.id.btn_clear).performClick();
            Hub.waitFor(() -> clearFrame(hub.hosts.gateway.received()) != null);
            assertNotNull(clearFrame(hub.hosts.gateway.received()));
        }
    }
}
