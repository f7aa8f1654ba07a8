package com.jalrolor.app.smartlink.cc;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.bindCenterService;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.next;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandIns;

/**
 * The guide of a CC (HDMI-CEC) device, as its device menu opens it: "next" gives the device a 2.4G address, reads the HDMI
 * nodes it found and opens the system diagram with them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Add2_4GCCDeviceQuickGuildFragmentTest {

    @Test
    public void nextAddressesTheDeviceAndOpensTheDiagramOfItsNodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            String mac = hosts.gateway.mac();
            hosts.gateway.setCcNodes("[{\"logical_address\":\"00\",\"physical_address\":\"0000\",\"vendor_id\":\"\",\"osd_name\":\"Lounge TV\"},"
                    + "{\"logical_address\":\"04\",\"physical_address\":\"1000\",\"vendor_id\":\"\",\"osd_name\":\"Player\"}]");
            loginWith(app, hosts, device(mac, "20", 8, 0, "CC").put("protocol_type", "4013"));
            bindCenterService(app);
            Bundle args = new Bundle();
            args.putString("Intents:extra_json_query", stored(mac).json);
            args.putString("extra_className", Add2_4GCCDeviceQuickGuildFragment.class.getName());
            FragmentHostActivity guide = open(app, args);
            View nextStep = guide.findViewById(R.id.btn_next_step);
            idleUntil(nextStep::isEnabled);

            nextStep.performClick();
            idleUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
            assertEquals("02" + mac.substring(6, 12), hosts.gateway.ccAddress());
            FragmentHostActivity diagram = next(guide);
            assertEquals(CCSystemArchitectureDiagramFragment.class, diagram.getContentFragment().getClass());
            assertEquals("Player", ((TextView) diagram.findViewById(R.id.level2_slot_1)).getText().toString());
        }
    }
}
