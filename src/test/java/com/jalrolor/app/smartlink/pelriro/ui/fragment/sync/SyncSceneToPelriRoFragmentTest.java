/*
 * Drives the scene-sync screen end to end: a cloud account is created and stored locally, the
 * center control service is bound by hand, and SyncSceneToPelriRoFragment is opened in
 * FragmentHostActivity with the scene and the hub passed as JSON extras. The test then pumps the
 * paused main looper until the done view shows. Finally it checks the first file the gateway
 * received: its mode, its name taken from the scene's did, and its bytes built from the scene's
 * single key.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import account.Account;
import standin.GatewayServer;
import standin.StandIns;

/** A scene is sent to the hub as a data-set file (55FF0C head, data packets) over LAN TCP, then the cloud is told. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SyncSceneToPelriRoFragmentTest {

    @Test
    public void sceneReachesTheHubAsAFileAndTheScreenSaysDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The try-with-resources closes every started host when the test ends, whether it passes
        // or fails.
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject account = hosts.cloud.state().createAccount("13800000003", "PWD", 0);
            // The account is stored before the screen is built, because setup() runs the
            // fragment's creation at once.
            Account.fromJson(account).save(app.getContentResolver(), null);
            JalrolorCenterControlService service = Robolectric.buildService(JalrolorCenterControlService.class).create().get();
            // Registers this service's binder for the component, so a bindService call from the
            // screen connects to this instance.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JalrolorCenterControlService.class), service.onBind(null));

            // One key, "Lamp", with one value of type 1 and code 0A0B0C; it is stored as a JSON
            // string under ykmessageStr rather than as a nested array.
            JSONArray keys = new JSONArray().put(new JSONObject().put("key_name", "Lamp")
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 1).put("code", "0A0B0C"))));
            JSONObject scene = new JSONObject().put("scene_name", "Evening").put("label", "A").put("home_id", "7")
                    .put("did", 4711).put("ykmessageStr", keys.toString());
            // The hub's MAC is the gateway's own, so the screen talks to the gateway this test
            // started.
            JSONObject hub = new JSONObject().put("device_mac", hosts.gateway.mac()).put("device_type", "3").put("device_protocol", 64);
            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", SyncSceneToPelriRoFragment.class.getName())
                    .putExtra("Intents:extra_json_query", scene.toString())
                    .putExtra("extra_super_repeater_json_string", hub.toString());
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            View done = host.findViewById(R.id.done_action);
            // Waits at most 400 rounds of 25 ms, about 10 s. The sleep lets background threads
            // progress, and the idle runs what they post to the paused main looper.
            for (int i = 0; i < 400 && done.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(View.VISIBLE, done.getVisibility());
            GatewayServer.ReceivedFile file = hosts.gateway.receivedFiles().get(0);
            assertEquals(1, file.mode);
            assertEquals("4711", file.name);
            // The key's type 1 and its code bytes 0A 0B 0C both appear in the payload, which ends
            // with a comma.
            assertArrayEquals(new byte[]{1, 0, 3, 0x0A, 0x0B, 0x0C, ','}, file.data);
            // The service was built outside any activity, so the test ends its lifecycle itself.
            service.onDestroy();
        }
    }
}
