package com.jalrolor.app.smartlink.iclick.ota.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteListTest;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 9: a remote's "update" reads the firmware identity from the remote over BLE, shows its version and offers the newer firmware the
 * update service publishes for that identity (a release, no beta), downloads it and starts the DFU service for the
 * remote's address.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteFirmwareUpdateTest {

    /**
     * Returns the first started-service intent whose component is iCLICKDfuService, or null when
     * none has started yet. Intents without a component are skipped, so getClassName is never
     * called on null.
     */
    private static Intent dfuStart(Application app) {
        for (Intent i : Shadows.shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(iCLICKDfuService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void newerFirmwareIsOfferedAndHandedToTheDfuService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app);
             BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001").setFirmware("pl", "A", "V1.0", 1)) {
            // Published as version 2 with a short payload; the offered-version check below looks
            // for this 2.
            hosts.cloud.publishRelease("pl-A-V1.0-1", 2, "fixes", new byte[]{0x50, 0x4b, 3, 4});
            // The account stores the remote's address without colons and in lower case:
            // accf23000001 for AC:CF:23:00:00:01.
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001"));
            RemoteListTest.rows(RemoteListTest.openList(app)).findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.ota_checking_status).performClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the dialog's callback opens the page
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            // Advertising is armed only after the page has opened, so the page's own scan is what
            // finds the remote.
            IclickUser.advertiseWhenScanned(remote);
            // The null check covers polls that run before the page has inflated this layout.
            IclickUser.waitForBle(() -> page.findViewById(R.id.find_new_version_layout) != null
                    && page.findViewById(R.id.find_new_version_layout).getVisibility() == View.VISIBLE);

            String current = ((TextView) page.findViewById(R.id.find_new_version_current_version)).getText().toString();
            assertTrue(current, current.endsWith(" V1.0")); // the remote's version, not the app's
            TextView offered = page.findViewById(R.id.release_version_checkBox);
            assertTrue(offered.getText().toString().contains("2"));
            assertEquals(View.GONE, page.findViewById(R.id.debug_version_container).getVisibility()); // no beta: the release once

            page.findViewById(R.id.button_update).performClick();
            // The service starts only after the download, so the test polls until the intent
            // appears.
            IclickUser.waitForBle(() -> dfuStart(app) != null);
            Intent dfu = dfuStart(app);
            assertNotNull(dfu);
            // The DFU intent carries the colon-separated address that the remote advertises, not
            // the colon-free form stored in the account.
            assertEquals("AC:CF:23:00:00:01", dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
        }
    }
}
