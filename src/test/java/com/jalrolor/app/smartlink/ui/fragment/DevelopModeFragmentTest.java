/*
 * Reaches the developer mode screen the way a user would: sign in, open the home settings tab,
 * enter the hidden code and tap the developer item. The started intent is then turned into a
 * FragmentHostActivity by hand, because Robolectric records started activities without launching
 * them. Each switch or host change is checked in the develop_config preferences right after it is
 * made. Switching the mode off also hides the developer container.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.themefavor.SettingsHiddenCodeTest;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** Developer mode (settings tab -> hidden options -> developer): it shows the configured hosts; the LAN switch, a new WAN host and the mode switch are stored in develop_config. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DevelopModeFragmentTest {

    @Test
    public void switchesAndHostsAreStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // The preferences are opened first, so each later check reads the same file that the
            // screen writes.
            SharedPreferences config = app.getSharedPreferences("develop_config", Context.MODE_PRIVATE);
            IclickUser.signIn(app, hosts);
            Fragment settings = SettingsHiddenCodeTest.openSettingsTab(IclickUser.openHome(app));
            SettingsHiddenCodeTest.enterCode(settings, "95599");
            settings.getView().findViewById(R.id.developer_setting).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // The developer item must start the host activity with DevelopModeFragment named in
            // extra_className.
            assertEquals(DevelopModeFragment.class.getName(), intent.getStringExtra("extra_className"));
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The WAN host shown is the relay server's address as configured at sign-in.
            assertEquals("127.0.0.1:" + hosts.relay.port(), ((TextView) host.findViewById(R.id.action_debug_mode_wan_host_value)).getText().toString());

            host.findViewById(R.id.action_network_lan).performClick();
            // The read defaults to true, so the assert passes only if the tap actually stored
            // false.
            assertFalse(config.getBoolean("connect_lan_allow", true));

            host.findViewById(R.id.action_debug_mode_wan_host).performClick();
            // The dialog is posted to the paused main looper and appears only after idling.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // find returns an EditText from the dialog's view tree, where the host is typed.
            EditText input = UiTestSupport.find(dialog.getWindow().getDecorView(), EditText.class);
            input.setText(" 127.0.0.1:4530 ");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("127.0.0.1:4530", config.getString("wan_host", ""));

            host.findViewById(R.id.action_debug_mode_switch).performClick();
            // As with the LAN switch, the true default shows that false was actually written.
            assertFalse(config.getBoolean("develop_mode_enable", true));
            assertEquals(View.GONE, host.findViewById(R.id.action_develop_container).getVisibility());
        }
    }
}
