/*
 * Drives the offline supporter screen inside a FragmentHostActivity against the StandIns hosts,
 * with an account saved before the screen is built. A short MAC is refused on delete, and a
 * twelve-character MAC is added until it shows up in the cloud's supporter.device table. A
 * lower-case MAC with a trailing space is then queried, and the screen rewrites the field in its
 * normal form. Delete then empties the table. Every step shares the one EditText, so order
 * matters: the final delete acts on the MAC that the query left in the field.
 */
package com.jalrolor.app.smartlink.kt.offlineuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderListTest;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import account.Account;
import standin.StandIns;

/** Job 43: the support tool adds a device by its MAC, finds it again by that MAC and unbinds it, and refuses an unbind with a malformed MAC. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflineSupporterHomeTest {

    @Test
    public void deviceIsAddedThenFoundByMacAndABadMacIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Try-with-resources closes the hosts even when an assertion fails, so the next test does
        // not inherit running servers.
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject user = hosts.cloud.state().createAccount("13800000000", "PWD", 0);
            // The account is stored in the content resolver before the activity is set up, so the
            // fragment finds a signed-in user when it first builds.
            Account.fromJson(user).save(app.getContentResolver(), null);
            Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("extra_className", OfflineSupporterHomeFragment.class.getName());
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            EditText mac = host.findViewById(R.id.deviceMacInput);

            // Eight characters against the twelve used below; the error toast is already there
            // after one idle, so the refusal needs no network round trip.
            mac.setText("ACCF2311");
            host.findViewById(R.id.deleteDeviceButton).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(R.string.text_mac_address_error), ShadowToast.getTextOfLatestToast());

            mac.setText("ACCF23112233");
            host.findViewById(R.id.addDeviceButton).performClick();
            // The add completes off the main thread, so the test polls until both the table row
            // and the success toast exist; asserting right after the click would race the request.
            IntegratorOrderListTest.waitFor(() -> !hosts.cloud.state().table("supporter.device").isEmpty()
                    && app.getString(R.string.text_load_success).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(app.getString(R.string.text_load_success), ShadowToast.getTextOfLatestToast());

            // The wait below passes only once the screen has replaced this text with
            // "ACCF23112233", upper-cased and trimmed.
            mac.setText("accf23112233 ");
            host.findViewById(R.id.queryDeviceButton).performClick();
            IntegratorOrderListTest.waitFor(() -> mac.getText().toString().equals("ACCF23112233"));
            assertEquals("ACCF23112233", mac.getText().toString());

            // The reset drops the earlier success toast, so the wait below cannot pass on that
            // stale toast.
            ShadowToast.reset();
            host.findViewById(R.id.deleteDeviceButton).performClick();
            IntegratorOrderListTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.text_load_success), ShadowToast.getTextOfLatestToast());
            // An empty table shows that the unbind reached the cloud and did not only produce a
            // toast.
            assertTrue(hosts.cloud.state().table("supporter.device").isEmpty());
        }
    }
}
