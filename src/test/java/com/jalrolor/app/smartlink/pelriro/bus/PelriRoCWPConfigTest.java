/*
 * Follows the hex-code remote from the bus guide through a test send to the hub and a save to the
 * cloud. The guide is opened through hub.open with a Bundle of extras, and the protocol entry
 * starting "5500:" is clicked. The started intent's extras then open the remote panel. An empty
 * key's editor takes a name and hex code: its test button sends the code to the hub, and its save
 * button keeps the key. The panel's save then sends the remote to the cloud, where the saved
 * helper finds the record by its ykmessageStr field.
 */
package com.jalrolor.app.smartlink.pelriro.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 36: the hex-code remote (bus guide -> 5500): a code typed into an empty key and tested reaches the hub (55FF01);
 * saved, the remote and the key reach the cloud. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoCWPConfigTest {

    @Test
    public void aTypedCodeIsTestedOnTheHubAndSavedToTheCloud() throws Exception {
        try (Hub hub = new Hub(0)) {
            Bundle guide = new Bundle();
            guide.putString("extra_className", CWPConfigGuildFragment.class.getName());
            guide.putString("extra_super_repeater_json_string", hub.device().json);
            hub.open(guide).findViewById(R.id.add_button).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog protocols = (AlertDialog) ShadowDialog.getLatestDialog();
            String[] names = hub.app.getResources().getStringArray(R.array.bus_protocols);
            // Same prefix match as the guide test, so the array's order does not matter.
            for (int i = 0; i < names.length; i++) {
                if (names[i].startsWith("5500:")) {
                    protocols.getListView().performItemClick(null, i, i);
                }
            }
            ShadowLooper.idleMainLooper();
            Intent hexRemote = hub.nextStarted();
            assertEquals(PelriRoCWPConfigFragment.class.getName(), hexRemote.getStringExtra("extra_className"));

            // The recorded start is not launched, so the panel is opened from that intent's
            // extras.
            FragmentHostActivity panel = hub.open(hexRemote.getExtras());
            panel.findViewById(R.id.key1).performClick(); // an empty key opens its name-and-code editor
            ShadowLooper.idleMainLooper();
            Dialog editor = ShadowDialog.getLatestDialog();
            ((EditText) editor.findViewById(R.id.name)).setText("Power");
            ((EditText) editor.findViewById(R.id.code)).setText("A1B2C3");
            editor.findViewById(R.id.btn_test).performClick();
            // Advancing the paused looper by 400 ms runs the delayed test send; without it the
            // frame would still be pending.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the hub host's test-code delay
            // The three bytes are the parsed form of the typed hex "A1B2C3", so this checks that
            // the code reached the hub as binary.
            assertNotNull(hub.keyFrame(new byte[]{(byte) 0xa1, (byte) 0xb2, (byte) 0xc3}));

            // The key is saved in the editor first, so the panel holds it when its own save sends
            // the remote.
            editor.findViewById(R.id.btn_save).performClick();
            panel.findViewById(R.id.button_save).performClick(); // the remote and its keys go to the cloud
            Hub.waitFor(() -> saved(hub) != null);
            // ykmessageStr carries the keys as a JSON array inside a string; each key's key_value
            // array holds its code entries.
            JSONObject key = new JSONArray(saved(hub).getString("ykmessageStr")).getJSONObject(0);
            assertEquals("Power", key.getString("key_name"));
            assertEquals("A1B2C3", key.getJSONArray("key_value").getJSONObject(0).getString("code"));
        }
    }

    /** The device the panel saved (the one record with keys), or null. */
    private static JSONObject saved(Hub hub) {
        // Fetches every device.controller record with an empty filter and returns the first with a
        // ykmessageStr field; records without it are skipped.
        return hub.hosts.cloud.state().find("device.controller", null, new JSONObject(), null).stream()
                .filter(d -> d.has("ykmessageStr")).findFirst().orElse(null);
    }
}
