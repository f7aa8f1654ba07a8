package com.jalrolor.app.smartlink.iclick.themefavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKGetUserCodeTestModeFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Job 20 (the device-code help list): for a code handler, the settings tab's "user device help" lists the users'
 * help requests from the cloud; an open request is cancelled with a reason, which reaches the cloud; an accepted one opens its
 * device in test mode, and a waiting one is accepted.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceCodeHelpListTest {

    /** Signs in a code handler with these help requests in the cloud and opens the list from the settings tab. */
    private static FragmentHostActivity openList(Application app, StandIns hosts, JSONObject... requests) throws Exception {
        // The privilege is added after sign-in but before the home page opens, which is when the
        // settings tab is built with the help entry visible.
        Account handler = IclickUser.signIn(app, hosts);
        account.AccountManager.getInstance().getCurrentAccount().privileges.add("code_handler");
        for (JSONObject request : requests) {
            // Rows are inserted in argument order under the handler's uid, so the second request
            // given becomes table row 1 in the second test.
            hosts.cloud.state().insert("user.device.code.help", handler.uid, request);
        }
        AppHomePageActivity page = IclickUser.openHome(app);
        page.findViewById(R.id.tab_setting).performClick();
        ShadowLooper.idleMainLooper();
        View help = page.findViewById(R.id.user_device_help);
        // Checked before clicking, so a missing privilege fails here rather than later as a
        // missing page.
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        return IclickUser.openNext(app, FragmentHostActivity.class);
    }

    @Test
    public void openRequestIsListedAndCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // A request with status 0 is a waiting one, the kind this test cancels.
            FragmentHostActivity list = openList(app, hosts, new JSONObject().put("brand_name", "Gree")
                    .put("model_name", "KFR-35").put("status", 0).put("status_desc", "waiting"));
            View row = Hub.firstRow(list);
            // The label is built from a format string, so the expected text is built through the
            // same resource rather than hard-coded.
            assertEquals(app.getString(R.string.feedback_format_brand_name, "Gree"),
                    ((TextView) row.findViewById(R.id.qadk_brand_label)).getText().toString());
            row.findViewById(R.id.qadk_cancel_button).performClick();
            ShadowLooper.idleMainLooper();
            // The cancel opens a dialog asking for a reason; after the idle it is the latest
            // dialog.
            Dialog reason = ShadowDialog.getLatestDialog();
            ((EditText) reason.findViewById(R.id.input)).setText("found it myself");
            reason.findViewById(R.id.button_confirm).performClick();
            // The cancel completes asynchronously, so the test waits on the cloud table rather
            // than on the UI.
            IclickUser.waitFor(() -> hosts.cloud.state().table("user.device.code.help").isEmpty());
            assertTrue(hosts.cloud.state().table("user.device.code.help").isEmpty());
        }
    }

    /** Rows as high as their content; an accepted request's row opens its device in test mode; Accept turns a waiting robot request into an accepted one. */
    @Test
    public void acceptedRequestOpensItsDeviceAndAcceptUpdatesTheRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // The insert returns the stored record with its record_id. The accepted request points
            // at that id, and test mode later shows this device's name.
            JSONObject device = hosts.cloud.state().insert("device.controller", "1999", new JSONObject().put("device_name", "Hall AC"));
            // Row 0 is accepted (status 1, order_type 0) and row 1 is waiting (status 0,
            // order_type 1).
            FragmentHostActivity list = openList(app, hosts,
                    new JSONObject().put("brand_name", "Gree").put("status", 1).put("order_type", 0).put("device_id", device.get("record_id")),
                    new JSONObject().put("brand_name", "Midea").put("status", 0).put("order_type", 1));
            View accepted = Hub.firstRow(list);
            RecyclerView rows = (RecyclerView) accepted.getParent();
            // Measuring again with the exact width and an unspecified height gives the content
            // height. Equality with the laid-out height shows the row wraps its content.
            int shown = accepted.getHeight();
            accepted.measure(View.MeasureSpec.makeMeasureSpec(accepted.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertEquals(accepted.getMeasuredHeight(), shown); // as high as its content, not as the list

            IclickUser.tap(accepted);
            // Test mode opens asynchronously. peek leaves the intent in place so that
            // getNextStartedActivity can take it on the next line.
            IclickUser.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent testMode = shadowOf(app).getNextStartedActivity();
            // The host activity picks its fragment from extra_className, and the device arrives as
            // a JSON string under the query extra.
            assertEquals(SuperiCLICKGetUserCodeTestModeFragment.class.getName(), testMode.getStringExtra("extra_className"));
            assertEquals("Hall AC", new JSONObject(testMode.getStringExtra("Intents:extra_json_query")).getString("device_name"));

            // Row 1 is the waiting request; it is reached through the list's children, which
            // requires both rows to be attached.
            rows.getChildAt(1).findViewById(R.id.qadk_accept_button).performClick();
            IclickUser.waitFor(() -> {
                // Each poll lays the list out again at a fixed size so that row 1 is rebound with
                // the new state.
                rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 1080, 1920);
                return rows.getChildAt(1).findViewById(R.id.qadk_findmodel_button).getVisibility() == View.VISIBLE;
            });
            // Once accepted, the same row hides Accept and shows the find-model button.
            assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.qadk_accept_button).getVisibility());
            // Table row 1 is the second request seeded, and its status in the cloud moves from 0
            // to 1.
            assertEquals(1, hosts.cloud.state().table("user.device.code.help").get(1).getInt("status"));
        }
    }
}
