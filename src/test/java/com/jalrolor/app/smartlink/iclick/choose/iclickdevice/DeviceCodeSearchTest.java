/*
 * Checks the model library's search by brand and model. Cloud rows are seeded so that one
 * brand/model entry ("get") links through its guid to one code row, whose power key becomes the
 * device's keys. The test opens the brand list, moves to the search page through a menu item,
 * types Sony and KD-55X, and expects the code test page to start for the one match, with those
 * keys in its device JSON.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import app.command.ControllerManager;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKSearchDeviceCodeTestModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.StandIns;

/**
 * Job 13h (search by brand and model): the model library's search page looks the typed brand and model up in the
 * cloud; a single match is fetched with its keys at once, and the code test page opens for a new device with those keys.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceCodeSearchTest {

    @Test
    public void pickedMatchOpensTheCodeTestWithItsKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Only one remote is signed in, and the next line makes that first device the current
            // remote.
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            // The guid c-55 is what links this entry to the code row below, through its code_id.
            hosts.cloud.state().insert("get", null, new JSONObject().put("brand", "Sony").put("model", "KD-55X").put("guid", "c-55"));
            // The power field "Power:00ff" is where the Power key checked at the end comes from.
            hosts.cloud.state().insert("search.cloudcode.codeid", null, new JSONObject().put("code_id", "c-55")
                    .put("protocol_index", "7").put("protocol_type", 2).put("power", "Power:00ff"));
            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", FromModelLibFindCommonDeviceBrandListFragment.class.getName());
            FragmentHostActivity brands = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            // Clicks the brand list's menu item with this resource id; the next activity started
            // is taken to be the search page.
            Shadows.shadowOf(brands).clickMenuItem(2131887947);
            FragmentHostActivity search = IclickUser.openNext(app, FragmentHostActivity.class);
            ((EditText) search.findViewById(R.id.brand_input)).setText("Sony");
            ((EditText) search.findViewById(R.id.model_input)).setText("KD-55X");
            search.findViewById(R.id.search).performClick(); // a single match is opened directly, with no pick list

            Intent[] page = new Intent[1];
            // The page starts asynchronously after the search, so it is polled for; the one-slot
            // array keeps the intent, which getNextStartedActivity consumes.
            IclickUser.waitFor(() -> (page[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(SuperiCLICKSearchDeviceCodeTestModeFragment.class.getName(), page[0].getStringExtra("extra_className"));
            // The device JSON rides in the Intents:extra_json_query extra; its ykmessageStr must
            // include the Power key taken from the code row.
            JSONObject device = new JSONObject(page[0].getStringExtra("Intents:extra_json_query"));
            assertTrue(device.toString(), device.getString("ykmessageStr").contains("Power"));
        }
    }
}
