/*
 * Signs in with two remote records, "Hall" first and "Hub" whose keymap carries a hub device_info.
 * It opens the settings of the first list row while a BLE remote with Hall's MAC reports hub
 * firmware. It then taps the migration row and the first dialog item. The result is checked in
 * three places: the cloud's pelriro.data row, the controller ids found by MAC, and the hub page
 * that opens next. The migration row is tapped only after the version text shows, because the page
 * offers the move only once the remote has identified itself.
 */
package com.jalrolor.app.smartlink.kt.pelriro.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteListTest;
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub.SuperiCLICKHubDetailFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 12 (remote side): a hub remote's settings page moves its data to another hub of the home: the
 * hub picked in the migration dialog goes to the cloud with the remote, and that hub's page opens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DataMigrationToHubTest {

    @Test
    public void remoteDataMovesToThePickedHub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both resources close in reverse order at the end. The BLE remote's colon form
        // "AC:CF:23:00:00:01" is the same address as the Hall record "accf23000001".
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "zs_0001")) {
            remote.setFirmware("zs", "hub", "V2.0", 2);
            JSONObject hub = IclickUser.remote("Hub", "accf23000002");
            // The keymap is stored as a JSON string inside the record, as the cloud keeps it, with
            // a device_info naming a hub; the dialog's first item is expected to be this record,
            // as the new_device_sid assertion shows.
            hub.put("keymap", new JSONObject().put("device_info", "pl-hub-V1.0-1").toString());
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001"), hub);
            FragmentHostActivity list = RemoteListTest.openList(app);
            RecyclerView rows = RemoteListTest.rows(list);
            // Row 0 is the Hall remote, the one whose MAC matches the advertising BLE remote.
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_setting).performClick();
            FragmentHostActivity config = IclickUser.openNext(app, FragmentHostActivity.class);
            // Registered after the settings page has opened, so the page's scan is what makes the
            // remote advertise.
            IclickUser.advertiseWhenScanned(remote);

            TextView version = config.findViewById(R.id.ota_version_name);
            IclickUser.waitForBle(() -> "V2.0".contentEquals(version.getText())); // the remote told its identity: a hub key
            config.findViewById(R.id.migrate_hub_row).performClick();
            // In paused looper mode the dialog is not shown until the main looper runs, so
            // getLatestDialog would otherwise return nothing new.
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // Waits for both the cloud row and the settings page finishing, since the page closes
            // itself after the move.
            IclickUser.waitFor(() -> !hosts.cloud.state().table("pelriro.data").isEmpty() && config.isFinishing());

            // The ids come from ControllerManager, matched by MAC, because they were assigned at
            // sign-in; a MAC not found leaves 0 and fails the assertions.
            long hubId = 0, remoteId = 0;
            for (DeviceControllerObject d : ControllerManager.getInstance().getAllDevicesCopy()) {
                if ("accf23000002".equals(d.mac)) {
                    hubId = d.id;
                } else if ("accf23000001".equals(d.mac)) {
                    remoteId = d.id;
                }
            }
            // Row 0 is read because exactly one migration request is expected in the table.
            JSONObject asked = hosts.cloud.state().table("pelriro.data").get(0);
            assertEquals(remoteId, asked.getLong("old_device_sid"));
            assertEquals(hubId, asked.getLong("new_device_sid"));
            // getNextStartedActivity removes the intent it returns, so this reads the activity
            // started after the settings page.
            Intent hubPage = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(SuperiCLICKHubDetailFragment.class.getName(), hubPage.getStringExtra("extra_className"));
        }
    }
}
