/*
 * Runs a first start in the zh-rCN locale, from the welcome screen to a logged-in home. The
 * welcome activity starts with no go-home delay and launches the login host, which shows the
 * privacy agreement popup as a child fragment; accepting it must clear the preference that asks
 * for the popup. The test then ticks the agreement box, fills in a phone number and password, and
 * taps the privacy-mode button. The sign-in request that button starts is run in a
 * LoginOrUpdateAccountDialog built from the same intent, and its result is handed back to the
 * login page. Launch mode 1 must then be stored and a further activity started.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.iCLICKWelcomeActivity;
import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.util.PreferenceHelper;
import standin.StandIns;

/**
 * A Chinese phone's first start: the yzk login shows the privacy agreement popup (accepting it is
 * remembered), then a login in privacy mode goes home in launch mode 1.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "zh-rCN")
public class YzkPrivacyLoginTest {

    @Test
    public void agreementPopupThenPrivacyModeLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Creates the cloud user that the login signs in as; the returned object itself is not
            // needed.
            YzkUser.create(hosts);
            // The network and Wi-Fi permissions are granted before the welcome screen starts, so
            // it does not stop at a permission request.
            shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                    android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
            // A go-home delay of 0 lets the welcome screen move on within the two idle steps that
            // follow.
            Robolectric.buildActivity(iCLICKWelcomeActivity.class,
                    new Intent().putExtra(com.melritor.app.kit.ui.activity.WelcomeActivity.EXTRA_GO_HOME_DELAY, 0L)).setup();
            YzkUser.idle(2);
            FragmentHostActivity login = YzkUser.open(shadowOf(app).getNextStartedActivity(), 2);

            // The popup is found by tag in the login fragment's child manager; a different tag
            // gives null, and getView then throws.
            Fragment popup = login.getContentFragment().getChildFragmentManager()
                    .findFragmentByTag("YzkLoginFragment:PrivacyAgreementPopWindowFragment");
            popup.getView().findViewById(R.id.button_positive).performClick();
            // Accepting must be remembered: the preference asking for the popup reads false
            // afterwards.
            assertFalse(PreferenceHelper.getInstance().isNeedPrivacyPopup());

            ((CheckBox) login.findViewById(R.id.privacy_agreement_checkbox)).setChecked(true);
            ((EditText) login.findViewById(R.id.main_login_account)).setText("13800000000");
            ((EditText) login.findViewById(R.id.main_login_password)).setText("secret");
            View privacyMode = login.findViewById(R.id.login_privacy_mode_btn);
            // Checked as visible first, because performClick would still run on a hidden view.
            assertEquals(View.VISIBLE, privacyMode.getVisibility());
            privacyMode.performClick();
            // The click starts the sign-in activity for a result; Robolectric does not run it, so
            // the test builds that activity from the intent.
            Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
            Activity dialog = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class, signIn).setup().get();
            for (int i = 0; i < 200 && !dialog.isFinishing(); i++) {
                YzkUser.idle(1);
            }
            assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
            // Hands the dialog's result back to the login activity, as the system would when the
            // started activity returns.
            shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
            YzkUser.idle(2);
            // The launch mode is read with a default of 0, so an unset key fails the check for 1.
            assertEquals(1, PreferenceHelper.getInstance().firstLaunchPrefs.getInt("LaunchHomeHelper_key_launch_mode", 0));
            // A non-null next started activity shows that the login went on to the home screen.
            assertNotNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
