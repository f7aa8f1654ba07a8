/*
 * Tests the launcher's path to the yzk login and two register flows, each with fresh StandIns
 * hosts from setUp that tearDown closes. loginScreenFromTheLauncher grants network permissions,
 * builds the welcome activity with a zero delay, and opens the login intent it starts. The
 * privacy-mode test checks two refusals shown as toasts, then success. The second test destroys
 * the register screen while its request is still out. It then relies on waitForReplies to let that
 * request finish and its reply be delivered, so it passes only if nothing throws along the way.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.iCLICKWelcomeActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkLoginFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkPrivacyModeRegisterFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkRegisterFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.CloudState;
import standin.StandIns;

/**
 * Jobs 2 and 4: the launcher sends a new user to the yzk login; registering without a phone number, and with one on a
 * register screen the user left before the cloud's reply came.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkLoginRegisterTest {
    private StandIns hosts;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        hosts = StandIns.startAll(app);
    }

    @After
    public void tearDown() {
        hosts.close();
    }

    /**
     * setup() runs the activity to resumed, and the idle runs work posted during it.
     */
    private Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The launcher started as a new user meets it; the yzk login screen it opens. */
    private Activity loginScreenFromTheLauncher() {
        // The network and Wi-Fi permissions are granted before the welcome activity is built.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
        // A zero go-home delay lets a single idle of the main looper reach the login start.
        Intent launch = new Intent().putExtra(com.melritor.app.kit.ui.activity.WelcomeActivity.EXTRA_GO_HOME_DELAY, 0L);
        Robolectric.buildActivity(iCLICKWelcomeActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        Intent login = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(YzkLoginFragment.class.getName(), login.getStringExtra("extra_className"));
        return open(login);
    }

    @Test
    public void newUserRegistersInPrivacyModeFromTheLoginScreen() throws Exception {
        Activity loginScreen = loginScreenFromTheLauncher();

        // the mistake the screen checks: registering before accepting the agreement
        CheckBox agreement = loginScreen.findViewById(R.id.privacy_agreement_checkbox);
        // The box is unchecked explicitly, so the refusal toast is
        // R.string.okit_please_read_and_check_agreement.
        agreement.setChecked(false);
        loginScreen.findViewById(R.id.register_now_btn).performClick();
        assertEquals(app.getString(R.string.okit_please_read_and_check_agreement), ShadowToast.getTextOfLatestToast());

        agreement.setChecked(true);
        loginScreen.findViewById(R.id.register_now_btn).performClick();
        Intent register = Shadows.shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(YzkPrivacyModeRegisterFragment.class.getName(), register.getStringExtra("extra_className"));
        Activity registerScreen = open(register);

        EditText password = registerScreen.findViewById(R.id.register_password_input);
        // The 5-character "12345" is refused with R.string.okit_hint_input_password, while the
        // 7-character "secret1" below is accepted.
        password.setText("12345");
        registerScreen.findViewById(R.id.register_submit_btn).performClick();
        assertEquals(app.getString(R.string.okit_hint_input_password), ShadowToast.getTextOfLatestToast());

        password.setText("secret1");
        registerScreen.findViewById(R.id.register_submit_btn).performClick();
        View success = registerScreen.findViewById(R.id.register_success);
        // Sleep, then idle, for up to 100 × 50 ms until the success view shows.
        for (int i = 0; i < 100 && success.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, success.getVisibility());
        String shown = ((TextView) registerScreen.findViewById(R.id.copy_info)).getText().toString();
        // copy_info must contain the formatted credentials line with the chosen password.
        assertTrue(shown, shown.contains(app.getString(R.string.login_have_init_credentials_password, "secret1")));
    }

    @Test
    public void aRegisterReplyAfterTheUserLeftTheScreenIsDropped() throws Exception {
        Activity loginScreen = loginScreenFromTheLauncher();
        ((CheckBox) loginScreen.findViewById(R.id.privacy_agreement_checkbox)).setChecked(true);
        loginScreen.findViewById(R.id.login_register_button).performClick();
        Intent register = Shadows.shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(YzkRegisterFragment.class.getName(), register.getStringExtra("extra_className"));
        ActivityController<FragmentHostActivity> registerScreen = Robolectric.buildActivity(FragmentHostActivity.class, register).setup();
        ShadowLooper.idleMainLooper();
        Activity screen = registerScreen.get();

        CloudState cloud = hosts.cloud.state();
        String phone = "13800138000";
        ((EditText) screen.findViewById(R.id.phone_input)).setText(phone);
        screen.findViewById(R.id.get_verify_code).performClick();
        // Waits until the cloud has issued an SMS code for this number; the code is then read from
        // cloud state and typed in.
        waitForReplies(() -> cloud.smsCode(phone) != null);
        ((EditText) screen.findViewById(R.id.password_input)).setText("secret1");
        ((EditText) screen.findViewById(R.id.verifyCode_input)).setText(cloud.smsCode(phone));
        screen.findViewById(R.id.login_button).performClick();
        // the user leaves the app while the wait dialog shows, and the system ends the register screen
        registerScreen.pause().stop().destroy();

        // the cloud registers the account; its reply comes to the left screen and is dropped there
        waitForReplies(() -> cloud.accountByMobile(phone) != null);
    }

    /** Idles the main looper until {@code done} holds and the app's requests have all come back (fails after 10 s). */
    private static void waitForReplies(BooleanSupplier done) throws InterruptedException {
        // The cast lets the loop read getActiveCount, the number of AsyncTasks still running on
        // the shared pool.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Loops while done is false or any task is active, with a deadline 10000 ms after the
        // start.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() || requests.getActiveCount() > 0; ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A last idle delivers results posted to the main looper by the task that ended last.
        ShadowLooper.idleMainLooper();
    }
}
