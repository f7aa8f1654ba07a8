package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.address.DeviceBase;
import app.device.command.RalviMex;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteListTest;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 10 (sync to a remote): on the hub page, whose remote is connected, a rule's sync icon writes the rule to the
 * remote over BLE; once the remote answers, the rule is bound in the cloud, saved locally as bound, and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubRuleSyncTest {

    @Test
    public void ruleIsWrittenToTheRemoteAndBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            String uid = IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001")).uid;
            String rule = new JSONObject().put("conditions", new JSONArray().put(new JSONObject().put("c", 1).put("d", 2).put("code", "C0")))
                    .put("actions", new JSONArray().put(new JSONObject().put("e", 0).put("code", "1-0-AB12"))).toString();
            RecyclerView rules = connectedHubRules(app, hosts, remote, uid, rule);

            rules.getChildAt(0).findViewById(R.id.check_sync_icon).performClick();
            iCLICKCopyDeviceToRemoteActivity sync = IclickUser.openNext(app, iCLICKCopyDeviceToRemoteActivity.class);
            TextView status = sync.findViewById(R.id.status_text);
            String bound = app.getString(R.string.iclick_share_password_reset_success);
            IclickUser.waitForBle(() -> bound.contentEquals(status.getText()));

            assertTrue(remote.received().contains("34;2;0000000000000003;01,0102C0,001-0-AB12,"));
            assertEquals(bound, status.getText().toString());
            try (Cursor saved = RalviMex.queryRule(app.getContentResolver(), uid, "7", "accf23000001")) {
                assertTrue(saved.moveToFirst() && DeviceBase.fromCursor(saved, RalviMex.class).hasBind == 1); // the bound rule is saved
            }
        }
    }

    /** The user's rule "Wake" in the cloud, the remote's hub page opened from its row and its remote connected: the laid-out rule list. */
    static RecyclerView connectedHubRules(Application app, StandIns hosts, BleRemote remote, String uid, String rule) throws Exception {
        hosts.cloud.state().insert("auto.rule", uid, new JSONObject().put("home_id", 7).put("rule_name", "Wake")
                .put("enbale", 1).put("device_mac", "accf23000001").put("rule", rule));
        RemoteListTest.rows(RemoteListTest.openList(app)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.button_scene).performClick();
        FragmentHostActivity hub = IclickUser.openNext(app, FragmentHostActivity.class);
        IclickUser.advertiseWhenScanned(remote); // the hub page connects its remote
        IclickUser.waitForBle(() -> hub.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
        RecyclerView rules = hub.findViewById(R.id.recyclerView);
        IclickUser.waitFor(() -> rules.getAdapter() != null && rules.getAdapter().getItemCount() > 0);
        rules.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rules.layout(0, 0, 1080, 1920);
        return rules;
    }
}
