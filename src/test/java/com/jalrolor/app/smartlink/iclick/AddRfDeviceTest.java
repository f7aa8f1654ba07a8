/*
 * Signs a user in with one remote, opens the RF add guide straight in its host activity and taps
 * its RF entry, then checks only the intent the app started: it must name the 433 MHz panel
 * fragment and carry a device JSON with protocol type 4000 and a set name taken from the app's
 * resources.
 */
package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.Rf433GenPanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/** Job 13d: the RF add guide's "RF device" entry opens the 433 MHz key panel for a new RF device (category 4000). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddRfDeviceTest {

    @Test
    public void rfEntryOpensThe433Panel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", AddRFDeviceQuickGuildFragment.class.getName());
            Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get().findViewById(R.id.rf_bt).performClick();

            // The started intent is read right after the click with no looper idling, so this
            // passes only when the guide starts the panel within the click itself; a null here
            // fails as a NullPointerException on the next line.
            Intent panel = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(Rf433GenPanelFragment.class.getName(), panel.getStringExtra("SuperiCLICKEditStudyCodeModeFragment:extra_PanelFragment_NAME"));
            JSONObject device = new JSONObject(panel.getStringExtra("Intents:extra_json_query"));
            assertEquals("4000", device.getString("protocol_type"));
            // The expected name comes from the resources rather than a literal, so the check holds
            // for whatever text the test locale gives.
            assertEquals(app.getString(2131887461), device.getString("device_setname"));
        }
    }
}
