/*
 * Signs in, opens the settings tab through SettingsHiddenCodeTest's helper, taps logout and
 * confirms the alert. It then waits for the next started activity and checks that the account
 * manager reports no login and that the intent hosts the login fragment.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.AccountManager;
import standin.StandIns;

/** The settings tab's logout: once confirmed, the session ends and the login screen opens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsLogoutTest {

    @Test
    public void aConfirmedLogoutEndsTheSessionAndOpensTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts);
            Fragment settings = SettingsHiddenCodeTest.openSettingsTab(IclickUser.openHome(app));

            settings.getView().findViewById(R.id.logout).performClick();
            // The confirm dialog is shown through the paused looper, so idling first makes it the
            // latest dialog.
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] next = new Intent[1];
            // Logout finishes asynchronously; the loop keeps the first started intent in next[0]
            // for the checks below.
            IclickUser.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertFalse(AccountManager.getInstance().isLoggedIn());
            // The login screen is a host activity whose fragment is named in extra_className.
            assertEquals(LoginFragment.className, next[0].getStringExtra("extra_className"));
        }
    }
}
