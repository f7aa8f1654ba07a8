/*
 * Drives a signed-in user from the home's family-group quick-guide entry to the integrator
 * template page and checks that the page's URL carries the user's uid and home_id=7. It then hands
 * a JSON answer to that page's bridge and checks which activity starts next and that the answered
 * remote is in the device list. Because the looper is paused, the started activity is polled for
 * with IclickUser.waitFor.
 */
package com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import app.command.ControllerManager;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.HelpPagesTest;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKKey16Key17CodeModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Job 19: the quick guide's family-share entry opens the integrator template page for this user
 * and home; the remotes the page hands back through the JS bridge are kept and the key 16/17
 * setting page opens for them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FamilyShareBridgeTest {

    @Test
    public void remotesFromThePageAreKeptAndTheKeyPageOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Try-with-resources closes the started hosts when the test ends, even after a failed
        // assertion.
        try (StandIns hosts = StandIns.startAll(app)) {
            String uid = IclickUser.signIn(app, hosts).uid;
            IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_managefamilygroup).performClick();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            // The host is assumed to carry only the bridge fragment at index 0; if another
            // fragment came first, this cast would throw.
            ActivityIntegratorTemplateJSBridgeConfigFragment bridge =
                    (ActivityIntegratorTemplateJSBridgeConfigFragment) page.getSupportFragmentManager().getFragments().get(0);
            String url = HelpPagesTest.loaded(bridge.getView());
            // The URL doubles as the failure message, so a mismatch shows what was actually
            // loaded.
            assertTrue(url, url.contains("uid=" + uid) && url.contains("home_id=7"));

            // Shape of the answer the bridge parses: code 1, an empty msg, and data.remotes
            // holding one remote with MAC accf23000042.
            JSONObject answer = new JSONObject().put("code", 1).put("msg", "").put("data", new JSONObject()
                    .put("remotes", new JSONArray().put(IclickUser.remote("Shared", "accf23000042"))));
            assertEquals("ok", bridge.setData("ActivityResult", answer.toString()));
            // A one-slot array lets the lambda below store the intent, since a lambda can only
            // capture effectively final locals.
            Intent[] next = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so it is kept in next[0]
            // instead of being fetched a second time.
            IclickUser.waitFor(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            assertNotNull(next[0]);
            assertEquals(SuperiCLICKKey16Key17CodeModeFragment.class.getName(), next[0].getStringExtra("extra_className"));
            assertEquals(ActivityBrandTemplateKey16Key17SettingFragment.class.getName(),
                    next[0].getStringExtra("SuperiCLICKKey16Key17CodeModeFragment:extra_set_class_name"));
            // The answered remote must now be among the controller's devices, matched by its MAC.
            assertTrue(ControllerManager.getInstance().getAllDevicesCopy().stream().anyMatch(d -> "accf23000042".equals(d.mac)));
        }
    }
}
