/*
 * Checks the firmware screen reached from the hub list, against a gateway and cloud faked by the
 * Hub fixture. The first test sets the hub's version and publishes a release and a debug build for
 * its model. It then expects the version query frame, the hub's own version and the release number
 * on screen. The second test sets a model with nothing published and expects the not-found status
 * with the new-version layout hidden. Each test idles 900 ms, then polls, since the query and
 * cloud lookup finish later.
 */
package com.jalrolor.app.smartlink.pelriro.ota.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 8: the hub list's firmware button opens the firmware screen; it asks the hub for its version (55FF0B), shows it and offers the cloud's newer release, or says there is none. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoDfuWrapperTest {

    @Test
    public void firmwareScreenShowsTheHubsVersionAndTheNewerRelease() throws Exception {
        try (Hub hub = new Hub(0)) {
            hub.hosts.gateway.setVersion(12, 15, 7); // model 12, V1.5, code 7
            // Code 8 is above the code 7 set for the hub, and the test expects it to be offered;
            // the byte arrays are the published files' contents.
            hub.hosts.cloud.publishRelease("uf__uf12", 8, "fixes", new byte[]{0x50, 0x4b, 3, 4});
            hub.hosts.cloud.publishDebug("uf__uf12", 9, "beta", new byte[]{0x50, 0x4b, 5, 6}); // the page lists both channels
            FragmentHostActivity page = hub.openFromList(R.id.button_update_firmware);
            ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
            Hub.waitFor(() -> page.findViewById(R.id.find_new_version_layout) != null
                    && page.findViewById(R.id.find_new_version_layout).getVisibility() == View.VISIBLE);
            // Matches the query by its first three bytes; masking with 0xff compares the signed
            // bytes against 0x55 and 0xff as unsigned values.
            assertTrue(hub.hosts.gateway.received().stream().anyMatch(f -> (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && f[2] == 0x0B));
            String current = ((TextView) page.findViewById(R.id.find_new_version_current_version)).getText().toString();
            // A suffix of " V1.5" matches the version set on the gateway, which tells the hub's
            // version apart from the app's.
            assertTrue(current, current.endsWith(" V1.5")); // the hub's version, not the app's
            // Only checks that the release code 8 appears somewhere in the checkbox label.
            assertTrue(((TextView) page.findViewById(R.id.release_version_checkBox)).getText().toString().contains("8"));
        }
    }

    @Test
    public void aHubWithNoPublishedFirmwareIsToldThereIsNoUpdate() throws Exception {
        try (Hub hub = new Hub(0)) {
            hub.hosts.gateway.setVersion(13, 20, 3); // model 13: the cloud holds no firmware for it
            FragmentHostActivity page = hub.openFromList(R.id.button_update_firmware);
            ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
            String notFound = hub.app.getString(R.string.ota_status_not_found);
            // The status view may not be there until the page is bound, hence the null check
            // before its text is read.
            Hub.waitFor(() -> page.findViewById(R.id.ota_checking_status) != null
                    && notFound.contentEquals(((TextView) page.findViewById(R.id.ota_checking_status)).getText()));
            assertEquals(notFound, ((TextView) page.findViewById(R.id.ota_checking_status)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.checking_layout).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.find_new_version_layout).getVisibility());
        }
    }
}
