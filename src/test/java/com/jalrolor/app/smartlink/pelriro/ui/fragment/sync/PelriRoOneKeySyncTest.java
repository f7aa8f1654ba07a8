/*
 * Inserts a scene into the test cloud, and in the first test also an enabled rule, then opens the
 * sync dialog activity as the hub detail's sync button would. The page first prepares the items
 * and shows its start button with a status line. Pressing start sends each item as a file to the
 * gateway, and the status then switches to the success text. The second test takes the gateway
 * offline before start, so the page shows a retry view, and checks that retry sends the scene once
 * the gateway is back. addEveningScene and openSyncPage hold the setup both tests share.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import standin.GatewayServer;

/** Job 13: the one-key sync loads the hub room's scenes and the hub's enabled rules from the cloud and sends each as a file to the hub (port 9999). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoOneKeySyncTest {

    @Test
    public void scenesAndRulesReachTheHub() throws Exception {
        try (Hub hub = new Hub(9999)) {
            addEveningScene(hub);
            String rule = new JSONObject().put("conditions", new JSONArray().put(new JSONObject().put("c", 0).put("time", "2024.05.06 07:08:09")))
                    .put("actions", new JSONArray().put(new JSONObject().put("e", 0).put("code", "A1B2"))).toString();
            hub.hosts.cloud.state().insert("auto.rule", hub.uid, new JSONObject().put("home_id", 7).put("rule_name", "Wake")
                    .put("enbale", 1).put("device_mac", hub.hosts.gateway.mac()).put("rule", rule));

            SyncDataToPelriRoDialogActivity dialog = openSyncPage(hub);
            View start = dialog.findViewById(R.id.start);
            // The start button only shows once loading from the cloud is done, so the status read
            // below already holds the prepare result.
            Hub.waitFor(() -> start.getVisibility() == View.VISIBLE);
            TextView status = dialog.findViewById(R.id.status);
            // The format arguments 1 and 1 match the one scene and one rule inserted above.
            assertEquals(hub.app.getString(R.string.action_sync_one_key_step_prepare_scene_finish_title, 1, 1), status.getText().toString());

            start.performClick();
            String done = hub.app.getString(R.string.action_sync_one_key_step_sync_one_scene_and_if_then_all_success_title, 1, 1);
            Hub.waitFor(() -> done.equals(status.getText().toString()));
            assertEquals(done, status.getText().toString());
            List<GatewayServer.ReceivedFile> files = hub.hosts.gateway.receivedFiles();
            assertEquals(2, files.size());
            assertEquals(1, files.get(0).mode);
            // The scene's code A1B2 appears as the bytes 0xA1 and 0xB2, after a byte of 2 that
            // equals their count, and the file ends in a comma.
            assertArrayEquals(new byte[]{0, 0, 2, (byte) 0xA1, (byte) 0xB2, ','}, files.get(0).data);
            assertEquals(2, files.get(1).mode);
        }
    }

    @Test
    public void retryResendsTheItemsTheHubFailed() throws Exception {
        try (Hub hub = new Hub(9999)) {
            addEveningScene(hub);
            SyncDataToPelriRoDialogActivity dialog = openSyncPage(hub);
            View start = dialog.findViewById(R.id.start);
            Hub.waitFor(() -> start.getVisibility() == View.VISIBLE);

            // the hub drops the connection: the scene fails and the page offers a retry
            hub.hosts.gateway.setOnline(false);
            // With the gateway offline the send of the only scene fails, and that failure is what
            // brings up the retry view.
            start.performClick();
            View retry = dialog.findViewById(R.id.retry);
            Hub.waitFor(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals(0, hub.hosts.gateway.receivedFiles().size());

            hub.hosts.gateway.setOnline(true);
            retry.performClick();
            TextView status = dialog.findViewById(R.id.status);
            // Arguments 1 and 0 fit this test's one scene and no rule.
            String done = hub.app.getString(R.string.action_sync_one_key_step_sync_one_scene_and_if_then_all_success_title, 1, 0);
            Hub.waitFor(() -> done.equals(status.getText().toString()));
            // Only the retried scene reached the gateway, since the first attempt delivered
            // nothing.
            assertEquals(1, hub.hosts.gateway.receivedFiles().size());
        }
    }

    /** The hub room's scene "Evening" (one key) at the cloud. */
    private static void addEveningScene(Hub hub) throws Exception {
        JSONArray items = new JSONArray().put(new JSONObject().put("key_name", "On")
                .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "A1B2"))));
        hub.hosts.cloud.state().insert("iclick.scene", hub.uid, new JSONObject().put("home_id", 7).put("label", "Hall")
                .put("scene_name", "Evening").put("scene_id", "s1").put("ykmessageStr", items.toString()));
    }

    /** What the hub detail's sync button starts. */
    private static SyncDataToPelriRoDialogActivity openSyncPage(Hub hub) {
        Intent intent = new Intent(hub.app, SyncDataToPelriRoDialogActivity.class)
                .putExtra("extra_super_repeater_json_string", hub.device().json)
                .putExtra("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_data);
        SyncDataToPelriRoDialogActivity dialog = Robolectric.buildActivity(SyncDataToPelriRoDialogActivity.class, intent).setup().get();
        return dialog;
    }
}
