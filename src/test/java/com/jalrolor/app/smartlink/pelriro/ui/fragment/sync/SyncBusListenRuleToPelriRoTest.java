/*
 * Starts the sync dialog activity with a UART listen rule and the matching command id in its
 * extras, then checks the one file the gateway receives. The rule JSON carries its action list as
 * a string under the rule key, and the file is named by the rule's record_id.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import static org.junit.Assert.assertArrayEquals;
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

/** Job 18: a UART listen rule, as the UART rule screen hands it over, reaches the hub as a type-6 file (count, condition, action type, code). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SyncBusListenRuleToPelriRoTest {

    @Test
    public void uartRuleReachesTheHub() throws Exception {
        try (Hub hub = new Hub(9999)) {
            String actions = new JSONArray().put(new JSONObject().put("condition", "AA01").put("action_type", 1).put("code", "BB02")).toString();
            String rule = new JSONObject().put("record_id", 12).put("home_id", 7).put("device_mac", hub.hosts.gateway.mac()).put("rule", actions).toString();
            Intent intent = new Intent(hub.app, SyncDataToPelriRoDialogActivity.class)
                    .putExtra("extra_super_repeater_json_string", hub.device().json)
                    .putExtra("UartListenRuleObject:extra_json_query", rule)
                    .putExtra("SyncDataToPelriRoDialogActivity:extra_from", R.id.iclick_rule_sync_to_pelriro);
            // No click is needed: setup alone starts the send.
            Robolectric.buildActivity(SyncDataToPelriRoDialogActivity.class, intent).setup();
            Hub.waitFor(() -> !hub.hosts.gateway.receivedFiles().isEmpty());
            GatewayServer.ReceivedFile file = hub.hosts.gateway.receivedFiles().get(0);
            assertEquals(6, file.mode);
            // The name is the record_id 12 as text.
            assertEquals("12", file.name);
            // Tracing the bytes: after the leading 0 and 1, condition AA01 is written as a count
            // of 2 and its bytes 0xAA, 0x01; then action type 1; then code BB02 as a count of 2
            // with 0xBB, 0x02.
            assertArrayEquals(new byte[]{0, 1, 2, (byte) 0xAA, 1, 1, 2, (byte) 0xBB, 2}, file.data);
        }
    }
}
