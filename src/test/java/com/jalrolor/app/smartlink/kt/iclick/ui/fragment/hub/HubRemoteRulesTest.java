/*
 * Checks a signed-in remote's hub page in two flows. The first seeds one "Wake" rule in the cloud
 * and opens the hub page from the remote list's scene button. It taps the rule's name and its sync
 * icon, checking the intents they start and that the editor's action panel is shown. The second
 * reaches the same list with the remote connected through HubRuleSyncTest.connectedHubRules. It
 * deletes the rule after a confirmation and waits for the cloud row to go, then checks that the
 * remote got a delete command.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteInnerDevicesTest;
import com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteListTest;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 11: a remote's "hub" page lists the if/then rules the cloud keeps for it; a rule's name opens the rule
 * editor, its sync icon the screen that syncs that rule to the remote.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubRemoteRulesTest {

    @Test
    public void hubRulesAreListedAndOpenTheEditorAndTheSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            String uid = IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001")).uid;
            String rule = new JSONObject().put("conditions", new JSONArray().put(new JSONObject().put("c", 1).put("d", 2).put("code", "C0")))
                    .put("actions", new JSONArray().put(new JSONObject().put("e", 0).put("code", "1-0-AB12"))).toString();
            // Stored under the signed-in uid with home 7 and the remote's MAC, so the rule belongs
            // to the listed remote.
            hosts.cloud.state().insert("auto.rule", uid, new JSONObject().put("home_id", 7).put("rule_name", "Wake")
                    .put("enbale", 1).put("device_mac", "accf23000001").put("rule", rule));

            RemoteListTest.rows(RemoteListTest.openList(app)).findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.button_scene).performClick();
            FragmentHostActivity hub = IclickUser.openNext(app, FragmentHostActivity.class);
            RecyclerView rules = hub.findViewById(R.id.recyclerView);
            // Waits for the rules to load before laying out; the adapter may be null at first.
            IclickUser.waitFor(() -> rules.getAdapter() != null && rules.getAdapter().getItemCount() > 0);
            // Measuring and laying out at 1080x1920 creates the row views, so child 0 can be read
            // and clicked.
            rules.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rules.layout(0, 0, 1080, 1920);
            View row = rules.getChildAt(0);
            TextView name = row.findViewById(R.id.rule_detail_view);
            // The row's detail view shows the rule's rule_name.
            assertEquals("Wake", name.getText().toString());

            name.performClick();
            Intent editor = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(SuperiCLICKHubIfThenDetailModeFragment.class.getName(), editor.getStringExtra("extra_className"));
            // Robolectric only records the start, so the editor's host is built from the recorded
            // intent.
            FragmentHostActivity editorHost = Robolectric.buildActivity(FragmentHostActivity.class, editor).setup().get();
            View panelSlot = editorHost.findViewById(R.id.iclick_action_fragment_container);
            // The detail fragment arrives as a child fragment in the action container of some top
            // fragment, so the wait searches every top fragment's child manager; the null check on
            // panelSlot keeps the wait from throwing.
            IclickUser.waitFor(() -> panelSlot != null && editorHost.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getChildFragmentManager()
                    .findFragmentById(R.id.iclick_action_fragment_container) instanceof iCLICKHubIfThenDetailFragment));
            assertTrue(panelSlot.isShown());

            // The same row's sync icon starts iCLICKCopyDeviceToRemoteActivity directly, with the
            // auto-rule source id and a JSON query that includes the rule name.
            row.findViewById(R.id.check_sync_icon).performClick();
            Intent sync = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(iCLICKCopyDeviceToRemoteActivity.class.getName(), sync.getComponent().getClassName());
            assertEquals(R.id.command_sync_auto_rule, sync.getIntExtra("iCLICKCopyDeviceToRemoteActivity:extra_sync_data_from", 0));
            assertTrue(sync.getStringExtra("RalviMexObject:extra_json_query").contains("Wake"));
        }
    }

    @Test
    public void ruleDeletedOnTheConnectedRemoteLeavesTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            String uid = IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001")).uid;
            // An empty "{}" rule is enough here, since only the delete is exercised.
            RecyclerView rules = HubRuleSyncTest.connectedHubRules(app, hosts, remote, uid, "{}");

            rules.getChildAt(0).findViewById(R.id.rule_delete_icon).performClick();
            // Confirms the delete dialog with its positive button.
            RemoteInnerDevicesTest.answer(DialogInterface.BUTTON_POSITIVE);
            IclickUser.waitForBle(() -> hosts.cloud.state().table("auto.rule").isEmpty()); // the remote's answer deletes it
            // Only the prefix of the delete command sent to the remote is checked.
            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(c -> c.startsWith("35;01;")));
        }
    }
}
