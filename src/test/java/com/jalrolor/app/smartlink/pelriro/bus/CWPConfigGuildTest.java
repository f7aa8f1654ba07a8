/*
 * Drives the new-bus-rule guide in a Robolectric host activity and checks which screen each
 * protocol choice starts. The shared helper opens the guide with a hub JSON extra, clicks the add
 * button, and picks the protocol whose bus_protocols entry starts with the given code and a colon.
 * It then returns the next activity intent the application recorded. The looper is paused, so each
 * click is followed by idling the main looper to let dialogs and starts run.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 33, 34 and 36: the new-bus-rule guide offers the bus protocols; AC opens the AC rule form for the hub's room, the hex remote its own screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CWPConfigGuildTest {
    /**
     * Robolectric's application, used to build the intent, read the protocol array and fetch
     * recorded activity starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Default hub record: record id, MAC, home id and the room label "Hall", which the AC test
     * expects to find in the started form's extras.
     */
    private Intent choose(String protocol) {
        return choose(protocol, "{\"record_id\":5,\"device_mac\":\"ACCF23112233\",\"home_id\":7,\"bxk_label\":\"Hall\"}");
    }

    private Intent choose(String protocol, String hub) {
        Intent intent = new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", CWPConfigGuildFragment.class.getName())
                .putExtra("extra_super_repeater_json_string", hub);
        // setup() runs create, start and resume, so the guide's views exist before findViewById.
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        host.findViewById(R.id.add_button).performClick();
        ShadowLooper.idleMainLooper();
        // The add button shows the protocol list as an AlertDialog; getLatestDialog returns the
        // most recently shown one.
        AlertDialog protocols = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String[] names = app.getResources().getStringArray(R.array.bus_protocols);
        for (int i = 0; i < names.length; i++) {
            // Entries are matched by their "code:" prefix, not by a fixed position. If no entry
            // matches, nothing is clicked and the returned intent may be null.
            if (names[i].startsWith(protocol + ":")) {
                protocols.getListView().performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call would
        // not return the same start.
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void acRuleFormIsOpenedForTheHubsRoom() throws Exception {
        Intent next = choose("5003");
        assertEquals(CWPAcConfigFragment.class.getName(), next.getStringExtra("extra_className"));
        // The hub record reaches the AC form as a JSON string extra.
        JSONObject device = new JSONObject(next.getStringExtra("Intents:extra_json_query"));
        assertEquals("Hall", device.getString("bxk_label"));
        // The MAC is lowercased before comparing, so either case in the record passes.
        assertEquals("accf23112233", device.getString("device_mac").toLowerCase());
        // The chosen protocol code reaches the form inside the extra_BusCWPObject JSON.
        assertEquals("5003", new JSONObject(next.getStringExtra("extra_BusCWPObject")).getString("protocol_type"));
    }

    @Test
    public void acRuleFormIsOpenedFromTheCategoriesWithoutAHub() {
        // the device categories' bus entry (5000) opens the guide with no hub
        assertEquals(CWPAcConfigFragment.class.getName(), choose("5003", null).getStringExtra("extra_className"));
    }

    @Test
    public void hexRemoteOpensTheHexCodeScreen() {
        Intent next = choose("5500");
        assertEquals(PelriRoCWPConfigFragment.class.getName(), next.getStringExtra("extra_className"));
    }
}
