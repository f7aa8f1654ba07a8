package com.jalrolor.app.smartlink.iclick.themefavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Job 20 (the device-code help list): for a code handler, the settings tab's "user device help" lists the users'
 * help requests from the cloud; an open request is cancelled with a reason, which reaches the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceCodeHelpListTest {

    @Test
    public void openRequestIsListedAndCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Account handler = IclickUser.signIn(app, hosts);
            account.AccountManager.getInstance().getCurrentAccount().privileges.add("code_handler");
            hosts.cloud.state().insert("user.device.code.help", handler.uid, new JSONObject().put("brand_name", "Gree")
                    .put("model_name", "KFR-35").put("status", 0).put("status_desc", "waiting"));
            AppHomePageActivity page = IclickUser.openHome(app);
            page.findViewById(R.id.tab_setting).performClick();
            ShadowLooper.idleMainLooper();
            View help = page.findViewById(R.id.user_device_help);
            assertEquals(View.VISIBLE, help.getVisibility());
            help.performClick();

            FragmentHostActivity list = IclickUser.openNext(app, FragmentHostActivity.class);
            View row = Hub.firstRow(list);
            assertEquals(app.getString(R.string.feedback_format_brand_name, "Gree"),
                    ((TextView) row.findViewById(R.id.qadk_brand_label)).getText().toString());
            row.findViewById(R.id.qadk_cancel_button).performClick();
            ShadowLooper.idleMainLooper();
            Dialog reason = ShadowDialog.getLatestDialog();
            ((EditText) reason.findViewById(R.id.input)).setText("found it myself");
            reason.findViewById(R.id.button_confirm).performClick();
            IclickUser.waitFor(() -> hosts.cloud.state().find("user.device.code.help", handler.uid, new JSONObject(), null).isEmpty());
            assertTrue(hosts.cloud.state().find("user.device.code.help", handler.uid, new JSONObject(), null).isEmpty());
        }
    }
}
