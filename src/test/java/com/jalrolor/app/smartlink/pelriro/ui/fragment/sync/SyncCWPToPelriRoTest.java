/*
 * Starts the sync dialog activity with a bus rule in the extra_BusCWPObject extra and the publish
 * command id, then checks the first file the gateway gets. The rule holds its action list as a
 * JSON string under the actions key.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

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

import standin.GatewayServer;

/** Job 17: a bus rule, as the bus rule list's publish item hands it over, reaches the hub as a type-4 file for the hub's room. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SyncCWPToPelriRoTest {

    @Test
    public void busRuleReachesTheHub() throws Exception {
        try (Hub hub = new Hub(9999)) {
            String actions = new JSONArray().put(new JSONObject().put("actionId", "01").put("register", "0010").put("cmd", "06").put("crc", "01")
                    .put("fromValues", new JSONArray().put("01")).put("toValues", new JSONArray().put("02"))).toString();
            String rule = new JSONObject().put("record_id", 5).put("protocol_index", 2).put("protocol_type", 5003).put("actions", actions).toString();
            Intent intent = new Intent(hub.app, SyncDataToPelriRoDialogActivity.class)
                    .putExtra("extra_super_repeater_json_string", hub.device().json)
                    .putExtra("extra_BusCWPObject", rule)
                    .putExtra("SyncDataToPelriRoDialogActivity:extra_from", R.id.cwp_publish_to_super_repeater);
            Robolectric.buildActivity(SyncDataToPelriRoDialogActivity.class, intent).setup();
            // Waiting until the list is not empty lets get(0) read the file without racing the
            // send.
            Hub.waitFor(() -> !hub.hosts.gateway.receivedFiles().isEmpty());
            GatewayServer.ReceivedFile file = hub.hosts.gateway.receivedFiles().get(0);
            assertEquals(4, file.mode);
            // The name follows protocol_index 2, not record_id 5.
            assertEquals("2", file.name);
            assertEquals(3, file.data[0]); // the hub's room
            assertEquals(1, file.data[1]); // one action
        }
    }
}
