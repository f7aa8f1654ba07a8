/*
 * Runs a hub remote's one-key sync from its settings page, against the StandIns cloud and a
 * BleRemote at a fixed address. One rule is stored in the cloud's "auto.rule" table for the
 * signed-in user's remote. The settings page connects to the remote, and its copy-device row opens
 * iCLICKCopyDeviceToRemoteActivity. The test waits for the status to report one rule ready,
 * presses start, then waits for the finished message for one rule and checks the command the
 * remote received.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteListTest;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 10 (one-key data set): a hub remote's settings page syncs its data: the remote's rules are fetched from the
 * cloud and, on "start", each enabled one is written to the remote over BLE.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubOneKeySyncTest {

    @Test
    public void theRemotesRulesFromTheCloudAreWrittenToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "zs_0001")) {
            // Firmware "V2.0" is what the settings page must show as its version once it has read
            // the remote.
            remote.setFirmware("zs", "hub", "V2.0", 2);
            String uid = IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001")).uid;
            // Rule JSON with one condition and one action, stored as a string in the row's "rule"
            // field.
            String rule = new JSONObject().put("conditions", new JSONArray().put(new JSONObject().put("c", 1).put("d", 2).put("code", "C0")))
                    .put("actions", new JSONArray().put(new JSONObject().put("e", 0).put("code", "1-0-AB12"))).toString();
            // "enbale" is set to 1, and device_mac is the remote's address "AC:CF:23:00:00:01"
            // without colons and in lower case, which ties the rule to this remote.
            hosts.cloud.state().insert("auto.rule", uid, new JSONObject().put("home_id", 7).put("rule_name", "Wake")
                    .put("enbale", 1).put("device_mac", "accf23000001").put("rule", rule));
            // The first row of the remote list is the signed-in remote; its settings button opens
            // the config page.
            RemoteListTest.rows(RemoteListTest.openList(app)).findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.button_setting).performClick();
            FragmentHostActivity config = IclickUser.openNext(app, FragmentHostActivity.class);
            // Makes the remote advertise once the page scans for it, so the page can connect.
            IclickUser.advertiseWhenScanned(remote);
            TextView version = config.findViewById(R.id.ota_version_name);
            IclickUser.waitForBle(() -> "V2.0".contentEquals(version.getText())); // the remote told its identity: a hub key

            config.findViewById(R.id.copy_device_row).performClick();
            iCLICKCopyDeviceToRemoteActivity sync = IclickUser.openNext(app, iCLICKCopyDeviceToRemoteActivity.class);
            // Waits until the activity shows no DialogFragment before its status is read.
            IclickUser.waitForBle(() -> sync.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
            TextView status = sync.findViewById(R.id.text_status2);
            // Both messages are the app's own strings formatted with a count of 1, for the single
            // rule, so the status text compares exactly.
            String ready = app.getString(R.string.iclick_one_key_sync_ifthen_data_success_message, 1);
            IclickUser.waitForBle(() -> ready.contentEquals(status.getText()));
            sync.findViewById(R.id.quick_detect).performClick();
            String done = app.getString(R.string.iclick_one_key_sync_finish_ok_ifthen_message, 1);
            IclickUser.waitForBle(() -> done.contentEquals(status.getText()));

            // The remote's recorded commands appear in the failure message if the expected rule
            // command is missing.
            assertTrue(remote.received().toString(), remote.received().contains("34;2;0000000000000003;01,0102C0,001-0-AB12,"));
            assertEquals(done, status.getText().toString());
        }
    }
}
