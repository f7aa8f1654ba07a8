/*
 * Starts the sync dialog activity with an RS232 key list and a model id in its extras, waits until
 * the activity finishes, and checks the first file the gateway received.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Job 19: an RS232 model's keys, as the RS232 model list hands them over, reach the hub as a type-7 file named by the model id (port 9999). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SyncRS232ToPelriRoTest {

    @Test
    public void rs232ModelReachesTheHub() throws Exception {
        try (Hub hub = new Hub(9999)) {
            String keys = new JSONArray().put(new JSONObject().put("key_id", 1).put("key_value", "A1B2C3")).toString();
            Intent intent = new Intent(hub.app, SyncDataToPelriRoDialogActivity.class)
                    .putExtra("extra_super_repeater_json_string", hub.device().json)
                    .putExtra("extra_rs232_protocol_data", keys)
                    .putExtra("extra_rs232_protocol_id", "42")
                    .putExtra("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_rs232_device);
            SyncDataToPelriRoDialogActivity dialog = Robolectric.buildActivity(SyncDataToPelriRoDialogActivity.class, intent).setup().get();
            // The activity finishes when the send ends, so the received files are read only after
            // that.
            Hub.waitFor(dialog::isFinishing);
            assertTrue(dialog.isFinishing());
            GatewayServer.ReceivedFile file = hub.hosts.gateway.receivedFiles().get(0);
            assertEquals(7, file.mode);
            // The file name is the extra_rs232_protocol_id string, 42, not anything taken from the
            // key list.
            assertEquals("42", file.name);
        }
    }
}
