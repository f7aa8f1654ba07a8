/*
 * Places a parsed backup in the static recoveryInfo of PelriRoOneKeyRecoveryFragment and starts
 * the sync dialog activity with the recovery command. It then counts the files the gateway
 * receives. The first test's backup holds one scene and two rules, one with enbale 1 and one with
 * enbale 0. The second holds one scene and takes the gateway offline so the send fails and a retry
 * button appears. The static field outlives each test, so both tests clear it in a finally.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

import account.AccountManager;
import app.command.AiHubRecoveryInfo;
import standin.GatewayServer;

/** Job 14: the one-key recovery sends a backup's scenes and enabled rules to the hub as files (port 9999), then closes. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoOneKeyRecoveryTest {

    @Test
    public void backupScenesAndRulesReachTheHub() throws Exception {
        // Built with 9999, the port the class note gives for these file transfers.
        try (Hub hub = new Hub(9999)) {
            JSONArray items = new JSONArray().put(new JSONObject().put("key_name", "On")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "A1B2"))));
            // One rule string serves both backup rules, so only their enbale value tells them
            // apart.
            String rule = new JSONObject().put("conditions", new JSONArray().put(new JSONObject().put("c", 0).put("time", "2024.05.06 07:08:09")))
                    .put("actions", new JSONArray().put(new JSONObject().put("e", 0).put("code", "A1B2"))).toString();
            JSONObject backup = new JSONObject().put("device_mac", hub.hosts.gateway.mac())
                    .put("Scenes", new JSONArray().put(new JSONObject().put("scene_name", "Evening").put("label", "Hall").put("ykmessageStr", items.toString())))
                    .put("IfThens", new JSONArray()
                            .put(new JSONObject().put("rule_name", "Wake").put("enbale", 1).put("rule", rule))
                            .put(new JSONObject().put("rule_name", "Off").put("enbale", 0).put("rule", rule)));
            // what the template's hub-setting page hands over before it starts the recovery
            PelriRoOneKeyRecoveryFragment.recoveryInfo = AiHubRecoveryInfo.parse(backup, AccountManager.getInstance().getAccount());
            // The try opens right after the static is set, so the finally resets it even when the
            // activity or an assertion fails.
            try {
                Intent intent = new Intent(hub.app, SyncDataToPelriRoDialogActivity.class)
                        .putExtra("SyncDataToPelriRoDialogActivity:extra_from", com.jalrolor.app.smartlink.R.id.command_recovery_data);
                // setup drives the activity through create, start and resume, and the recovery
                // then runs with no click from the test.
                SyncDataToPelriRoDialogActivity dialog = Robolectric.buildActivity(SyncDataToPelriRoDialogActivity.class, intent).setup().get();
                Hub.waitFor(dialog::isFinishing);
                assertTrue(dialog.isFinishing());
                List<GatewayServer.ReceivedFile> files = hub.hosts.gateway.receivedFiles();
                assertEquals(2, files.size()); // the disabled rule stays behind
                // Files arrive in order: the scene as mode 1, then the enabled rule as mode 2.
                assertEquals(1, files.get(0).mode);
                assertEquals(2, files.get(1).mode);
            } finally {
                PelriRoOneKeyRecoveryFragment.recoveryInfo = null;
            }
        }
    }

    @Test
    public void retryResendsTheItemsTheHubFailed() throws Exception {
        try (Hub hub = new Hub(9999)) {
            JSONArray items = new JSONArray().put(new JSONObject().put("key_name", "On")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 0).put("code", "A1B2"))));
            JSONObject backup = new JSONObject().put("device_mac", hub.hosts.gateway.mac())
                    .put("Scenes", new JSONArray().put(new JSONObject().put("scene_name", "Evening").put("label", "Hall").put("ykmessageStr", items.toString())));
            PelriRoOneKeyRecoveryFragment.recoveryInfo = AiHubRecoveryInfo.parse(backup, AccountManager.getInstance().getAccount());
            try {
                // the hub drops the connection: the scene fails and the page offers a retry
                hub.hosts.gateway.setOnline(false);
                Intent intent = new Intent(hub.app, SyncDataToPelriRoDialogActivity.class)
                        .putExtra("SyncDataToPelriRoDialogActivity:extra_from", com.jalrolor.app.smartlink.R.id.command_recovery_data);
                SyncDataToPelriRoDialogActivity dialog = Robolectric.buildActivity(SyncDataToPelriRoDialogActivity.class, intent).setup().get();
                android.view.View retry = dialog.findViewById(com.jalrolor.app.smartlink.R.id.button_sync);
                // button_sync only turns visible once the failed scene is reported, so waiting on
                // it ensures the first attempt is over before the count is checked.
                Hub.waitFor(() -> retry.getVisibility() == android.view.View.VISIBLE);
                assertEquals(0, hub.hosts.gateway.receivedFiles().size());

                hub.hosts.gateway.setOnline(true);
                // With the gateway back, the retry sends the failed scene again; the dialog
                // finishes once it lands, leaving exactly one file.
                retry.performClick();
                Hub.waitFor(dialog::isFinishing);
                assertEquals(1, hub.hosts.gateway.receivedFiles().size());
            } finally {
                PelriRoOneKeyRecoveryFragment.recoveryInfo = null;
            }
        }
    }
}
