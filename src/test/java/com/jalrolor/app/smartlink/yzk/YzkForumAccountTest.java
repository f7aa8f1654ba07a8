/*
 * A single test that walks from the home page's quick guide to the forum account screen, logged in
 * as a new YzkUser. A name that is too short is refused in a dialog and nothing is created. A
 * valid name and password are then sent to the cloud, and the test polls until the screen switches
 * to its existing-account layout. It finally checks the stored name and which buttons are shown.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.LuntanAccountFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * Home page -> quick guide -> forum: a user without a forum account sees "create"; a too short forum name gets the
 * code's message; a valid name and password create the account in the cloud and the screen
 * switches to the existing account (name locked, change password shown).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkForumAccountTest {

    @Test
    public void createsTheForumAccountFromTheQuickGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = YzkUser.create(hosts);
            user.login(app);

            // The quick guide item must start an activity hosting LuntanAccountFragment.
            IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_open_luntan).performClick();
            Intent forumIntent = shadowOf(app).getNextStartedActivity();
            assertEquals(LuntanAccountFragment.class.getName(), forumIntent.getStringExtra("extra_className"));
            Activity forum = YzkUser.open(forumIntent, 30);
            View create = forum.findViewById(R.id.btn_create);
            // The create button is visible only because this user has no forum account yet.
            assertEquals(View.VISIBLE, create.getVisibility());

            EditText name = forum.findViewById(R.id.name_edit);
            EditText pwd = forum.findViewById(R.id.pwd_edit);
            // The 2-character name "ab" is refused with R.string.error_luntan_name in the dialog's
            // message view.
            name.setText("ab");
            pwd.setText("forum123");
            create.performClick();
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.error_luntan_name), message.getText().toString());

            name.setText("forumfan");
            create.performClick();
            // Waits up to 100 rounds of YzkUser.idle(1) for the change-password button, which
            // marks the switch to the existing-account layout.
            for (int i = 0; i < 100 && forum.findViewById(R.id.btn_changePwd).getVisibility() != View.VISIBLE; i++) {
                YzkUser.idle(1);
            }
            // The cloud's account row for this uid now holds the forum name.
            assertEquals("forumfan", hosts.cloud.state().account(user.uid).getString("luntan_name"));
            assertEquals(View.VISIBLE, forum.findViewById(R.id.btn_changePwd).getVisibility());
            assertEquals(View.GONE, create.getVisibility());
            assertEquals("forumfan", name.getText().toString());
            // The name field keeps the created name and is disabled, so it cannot be edited again.
            assertFalse(name.isEnabled());
        }
    }
}
