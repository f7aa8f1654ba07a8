package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;


import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.LooperMode;

import standin.GatewayServer;

/** Jobs 21 and 16: the hub's rule list shows the cloud's rules; a rule's name opens the editor; its sync icon sends the rule to the hub and the sync page ends with its success; a rule's delete (once cancelled) leaves the hub, the cloud and the list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoIfThenListTest {

    @Test
    public void rulesAreListedOneIsSyncedToTheHubAndOneDeleted() throws Exception {
        try (Hub hub = new Hub(0)) {
            // Both seeded rules share this body: one time condition and one action with code A1B2.
            // Only their names differ.
            String rule = new JSONObject().put("conditions", new JSONArray().put(new JSONObject().put("c", 0).put("time", "2024.05.06 07:08:09")))
                    .put("actions", new JSONArray().put(new JSONObject().put("e", 0).put("code", "A1B2"))).toString();
            hub.hosts.cloud.state().insert("auto.rule", hub.uid, new JSONObject().put("home_id", 7).put("rule_name", "Wake")
                    .put("enbale", 1).put("device_mac", hub.hosts.gateway.mac()).put("rule", rule));
            // The record id of "Sleep" is kept so deleteFrames can tell its delete frame apart.
            long sleep = hub.hosts.cloud.state().insert("auto.rule", hub.uid, new JSONObject().put("home_id", 7).put("rule_name", "Sleep")
                    .put("enbale", 1).put("device_mac", hub.hosts.gateway.mac()).put("rule", rule)).getLong("record_id");

            Bundle extras = new Bundle();
            extras.putString("Intents:extra_json_query", hub.device().json);
            extras.putString("extra_className", PelriRoIfThenListFragment.class.getName());
            FragmentHostActivity host = hub.open(extras);
            View row = Hub.firstRow(host);
            TextView name = row.findViewById(R.id.rule_detail_view);
            // "Wake" was inserted first and is expected as the first row.
            assertEquals("Wake", name.getText().toString());

            name.performClick();
            Intent editor = hub.nextStarted();
            assertEquals(PelriRoIfThenDetailFragment.class.getName(), editor.getStringExtra("extra_className"));
            // The editor Intent carries the tapped rule's JSON, so it must contain its name.
            assertTrue(editor.getStringExtra("RalviMexObject:extra_json_query").contains("Wake"));

            row.findViewById(R.id.check_sync_icon).performClick();
            Intent sync = hub.nextStarted();
            assertEquals(SyncDataToPelriRoDialogActivity.class.getName(), sync.getComponent().getClassName());
            // The sync page is built from the started Intent. The test waits until the gateway has
            // received a file, then checks that the file's mode field is 2.
            android.app.Activity page = Robolectric.buildActivity(SyncDataToPelriRoDialogActivity.class, sync).setup().get();
            Hub.waitFor(() -> !hub.hosts.gateway.receivedFiles().isEmpty());
            GatewayServer.ReceivedFile file = hub.hosts.gateway.receivedFiles().get(0);
            assertEquals(2, file.mode);
            TextView status = page.findViewById(R.id.status_text);
            // The status text changes asynchronously, so it is polled until it reads the sync_done
            // string.
            Hub.waitFor(() -> status.getText().toString().equals(hub.app.getString(R.string.sync_done)));
            assertEquals(hub.app.getString(R.string.sync_done), status.getText().toString());

            RecyclerView list = host.findViewById(R.id.recyclerView);
            View sleepRow = Hub.firstRow(host);
            // Row order is not relied on. Every laid-out row is scanned for "Sleep", and if none
            // matches, the first row is used.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.rule_detail_view)).getText().toString().equals("Sleep")) {
                    sleepRow = list.getChildAt(i);
                }
            }
            sleepRow.findViewById(R.id.rule_delete_icon).performClick();
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // cancelled: nothing sent
            // The second press is confirmed. The cancelled first press must add nothing, which the
            // count of exactly 1 below depends on.
            sleepRow.findViewById(R.id.rule_delete_icon).performClick();
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The wait covers both the cloud table dropping to one rule and the adapter dropping
            // to one row, because the two update separately.
            Hub.waitFor(() -> hub.hosts.cloud.state().table("auto.rule").size() == 1 && list.getAdapter().getItemCount() == 1);
            assertEquals(1, deleteFrames(hub, sleep));
            assertEquals("Wake", ((TextView) Hub.firstRow(host).findViewById(R.id.rule_detail_view)).getText().toString());
        }
    }

    /** How many rule delete frames (55 FF 09 01 + the rule's 6-byte record id) the hub got for record {@code id}. */
    private static int deleteFrames(Hub hub, long id) {
        // Counts matching frames among everything the gateway received, including the sync traffic
        // above.
        int n = 0;
        for (byte[] f : hub.hosts.gateway.received()) {
            // Java bytes are signed, so 0x55 and 0xff are compared after masking with 0xff; 0xff
            // as a byte is -1. Only byte 9 is checked against the id, and only its lowest eight
            // bits, e.g. record id 258 gives (byte) 258 = 2.
            if (f.length == 11 && (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && f[2] == 0x09 && f[3] == 0x01 && f[9] == (byte) id) {
                n++;
            }
        }
        return n;
    }

    /** Job 22: an admin's new rule (a time condition, a delay) saved from the list's "create rule" shows in the open list at once. */
    @Test
    public void aNewRuleShowsInTheListOnceSaved() throws Exception {
        // Hub(0, 1) is the setup this test needs to create rules, unlike the Hub(0) used by the
        // test above.
        try (Hub hub = new Hub(0, 1)) {
            Bundle extras = new Bundle();
            extras.putString("Intents:extra_json_query", hub.device().json);
            extras.putString("extra_className", PelriRoIfThenListFragment.class.getName());
            FragmentHostActivity list = hub.open(extras);
            // Each step that starts a page is followed by opening the next started Intent: first
            // the editor, then the timing condition page, whose save returns its condition.
            Shadows.shadowOf(list).clickMenuItem(R.string.jalrolor_create_auto_rule);
            FragmentHostActivity editor = hub.open(hub.nextStarted().getExtras());
            ((EditText) editor.findViewById(R.id.auto_rule_if_then_name_edittext)).setText("Night");
            editor.findViewById(R.id.conditionOptionTiming).performClick();
            hub.open(hub.nextStarted().getExtras()).findViewById(R.id.condition_save).performClick();
            editor.findViewById(R.id.actionOptionTimeDelay).performClick();
            ShadowLooper.idleMainLooper();
            ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("PelriRoIfThenDetailFragment_timeDelayChooseDialogFragment"))
                    .requireView().findViewById(R.id.save_btn).performClick();
            Shadows.shadowOf(editor).clickMenuItem(R.string.menu_save);
            // The editor finishes once the cloud has taken the rule. The list, which was never
            // reopened, must then show "Night" as its first row.
            Hub.waitFor(editor::isFinishing);
            assertEquals(1, hub.hosts.cloud.state().table("auto.rule").size());
            assertEquals("Night", ((TextView) Hub.firstRow(list).findViewById(R.id.rule_detail_view)).getText().toString());
        }
    }
}
