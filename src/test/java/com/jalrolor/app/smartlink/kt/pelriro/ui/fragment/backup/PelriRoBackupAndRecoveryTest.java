package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.PelriRoTemplateCodeModeFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.JsBridgeBrowserFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/** Job 10: the backup page's "getDeviceInfo" bridge call queries the hub's settings; its "recoveryData" call fetches the picked backup from the cloud and opens the hub's restore page with it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoBackupAndRecoveryTest {

    private static byte[] preferenceQuery(Hub hub) {
        for (byte[] f : hub.hosts.gateway.received()) {
            if (f.length >= 3 && (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && (f[2] & 0xff) == 0x78) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void recoveryCallOpensTheRestorePage() throws Exception {
        try (Hub hub = new Hub(0)) {
            String data = new JSONObject().put("Scenes", new JSONArray()).put("IfThens", new JSONArray()).put("preferences", "").toString();
            hub.hosts.cloud.state().insert("device.backup", hub.uid, new JSONObject().put("guid", "B1").put("category", "PelriRo").put("data", data));

            // what the hub settings' backup item opens
            Bundle extras = new Bundle();
            extras.putString("extra_super_repeater_json_string", hub.device().json);
            extras.putString("extra_className", PelriRoBackupAndRecoveryFragment.class.getName());
            FragmentHostActivity host = hub.open(extras);
            Fragment page = host.getSupportFragmentManager().getFragments().get(0);
            JsBridgeBrowserFragment web = (JsBridgeBrowserFragment) page.getChildFragmentManager().getFragments().get(0);

            // the page asks for the hub's settings: the hub is queried for its preference list (55FF78)
            web.getData("getDeviceInfo");
            Hub.waitFor(() -> preferenceQuery(hub) != null);
            assertTrue(preferenceQuery(hub) != null);

            assertEquals("ok", web.setData("recoveryData", "{\"pid\":\"B1\"}"));
            Hub.waitFor(() -> Shadows.shadowOf(hub.app).peekNextStartedActivity() != null);
            Intent restore = hub.nextStarted();
            assertEquals(PelriRoTemplateCodeModeFragment.class.getName(), restore.getStringExtra("extra_className"));
            assertEquals(PelriRoRestoreTemplateFragment.class.getName(), restore.getStringExtra("PelriRoTemplateCodeModeFragment:extra_set_class_name"));
            assertEquals(hub.device().json, restore.getStringExtra("extra_super_repeater_json_string"));
        }
    }
}
