package com.jalrolor.app.smartlink.pelriro.ota.dfu;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 8: the hub firmware screen (opened from the hub list) first asks the hub for its firmware info with a 55FF0B frame. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoDfuWrapperTest {

    @Test
    public void firmwareScreenAsksTheHubForItsFirmware() throws Exception {
        try (Hub hub = new Hub(0)) {
            Bundle extras = new Bundle();
            extras.putString("Intents:extra_title", hub.app.getString(R.string.label_super_repeater_update_firmware));
            extras.putString("Intents:extra_json_query", hub.device().json);
            extras.putInt("Intents:extra_theme", R.style.MelritorKitTheme_Toolbar_Orange);
            extras.putString("extra_className", PelriRoDfuWrapperFragment.class.getName());
            hub.open(extras);
            ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
            Hub.waitFor(() -> hub.hosts.gateway.received().stream().anyMatch(f -> f.length >= 3 && f[2] == 0x0B));
            assertTrue(hub.hosts.gateway.received().stream().anyMatch(f -> (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && f[2] == 0x0B));
        }
    }
}
