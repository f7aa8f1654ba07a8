/*
 * Starts the sync dialog activity with a remote's record and the device-info command. It then
 * scans the gateway's received frames for the first one whose first three bytes are 0x55, 0xFF and
 * 0x84, and checks that frame's text payload.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Job 20: a remote's key list, as the room's device list hands it to the hub, goes to the hub over the gateway link as one 55FF84 frame. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SyncDeviceInfoToPelriRoTest {

    /**
     * Returns the first frame longer than 5 bytes whose first three bytes are 0x55, 0xFF and 0x84,
     * or null when none has arrived; masking with 0xff compares the signed bytes as values from 0
     * to 255.
     */
    private static byte[] frame84(List<byte[]> frames) {
        for (byte[] f : frames) {
            if (f.length > 5 && (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && (f[2] & 0xff) == 0x84) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void keyListReachesTheHub() throws Exception {
        try (Hub hub = new Hub(0)) {
            String remote = new JSONObject().put("record_id", 21).put("device_mac", "accf23009999").put("device_type", "4")
                    .put("device_name", "TV").put("bxk_label", "Hall").toString();
            Intent intent = new Intent(hub.app, SyncDataToPelriRoDialogActivity.class)
                    .putExtra("extra_super_repeater_json_string", hub.device().json)
                    .putExtra("Intents:extra_json_query", remote)
                    .putExtra("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_device_info);
            Robolectric.buildActivity(SyncDataToPelriRoDialogActivity.class, intent).setup();
            // The search runs again after the wait because the list may have grown between the two
            // calls; the first match is the same either way.
            Hub.waitFor(() -> frame84(hub.hosts.gateway.received()) != null);
            byte[] f = frame84(hub.hosts.gateway.received());
            // The payload is read from index 5 up to, but not including, the last byte, as
            // ISO-8859-1 so each byte maps to one char; it must begin with 1;.
            assertTrue(f != null && new String(f, 5, f.length - 6, StandardCharsets.ISO_8859_1).startsWith("1;"));
        }
    }
}
