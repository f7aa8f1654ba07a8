/*
 * Covers the two paths leading from the login screen's buttons: sign-up and password reset. Both
 * tests type the number on the login screen through openFromLogin, then work the next screen
 * against the StandIns cloud host. The host records the SMS codes it sends, and the tests read
 * them back and type them. Progress is polled with idleUntil because the requests finish
 * asynchronously.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity;
import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.util.Md5Util;
import standin.StandIns;

/**
 * From the login screen: register a new phone number (an empty and a wrong code are refused first; the
 * automatic login then goes on to the home page), and reset a password.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RegisterAndFindPasswordTest {
    /**
     * Typed on the login screen by openFromLogin and used as the cloud key for codes and accounts
     * in both tests.
     */
    private static final String MOBILE = "13900000001";

    /**
     * Polls for up to 200 × 25 ms, about 5 s, idling the main looper each pass until the condition
     * holds; it returns quietly on timeout.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * True only when the latest dialog has a standard message view whose text equals the given
     * text; it is false when there is no dialog yet.
     */
    private static boolean dialogSays(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message != null && text.contentEquals(message.getText());
    }

    /** The login screen with the number typed and the agreement ticked; the button opens the next screen. */
    private static FragmentHostActivity openFromLogin(Application app, int button) {
        // start launches the login host; the test builds it from the started intent and idles so
        // the fragment's views exist.
        LoginFragment.start(app, null);
        FragmentHostActivity login = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) login.findViewById(R.id.privacy_agreement_checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.main_login_account)).setText(MOBILE);
        login.findViewById(button).performClick();
        // The chosen button starts the next screen from the login activity, and that screen is
        // built and idled the same way.
        Intent next = shadowOf(login).getNextStartedActivity();
        FragmentHostActivity screen = Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void registerAskForTheCodeAndThenSignsUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            FragmentHostActivity register = openFromLogin(app, R.id.login_register_button);
            assertEquals(MOBILE, ((EditText) register.findViewById(R.id.phone_input)).getText().toString());
            register.findViewById(R.id.get_verify_code).performClick();
            // Returns once the cloud has recorded a code for the number, so the code can be typed
            // later.
            idleUntil(() -> hosts.cloud.state().smsCode(MOBILE) != null);
            String code = hosts.cloud.state().smsCode(MOBILE);
            assertNotNull(code);

            ((EditText) register.findViewById(R.id.password_input)).setText("secret1");
            // The password is filled in but the code is empty, so the click is refused with the
            // toast checked below.
            register.findViewById(R.id.login_button).performClick();
            assertEquals(app.getString(R.string.input_verify_code), ShadowToast.getTextOfLatestToast());

            // Drains every activity started for a result so far, so the later peek sees only the
            // screen a successful sign-up starts.
            while (shadowOf(register).getNextStartedActivityForResult() != null) {
                // the screens started so far (this register screen itself)
            }
            ((EditText) register.findViewById(R.id.verifyCode_input)).setText(code.equals("000000") ? "000001" : "000000");
            register.findViewById(R.id.login_button).performClick();
            idleUntil(() -> dialogSays("wrong verification code"));
            assertTrue(dialogSays("wrong verification code"));
            // A wrong code creates no account for the number.
            assertNull(hosts.cloud.state().accountByMobile(MOBILE));

            ((EditText) register.findViewById(R.id.verifyCode_input)).setText(code);
            register.findViewById(R.id.login_button).performClick();
            // A successful sign-up starts the login dialog for a result; the account must exist by
            // then, stored with the uppercase MD5 hex of the password.
            idleUntil(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
            JSONObject account = hosts.cloud.state().accountByMobile(MOBILE);
            assertEquals(Md5Util.md5("secret1").toUpperCase(), account.getString("pwd"));
            Intent login = shadowOf(register).getNextStartedActivityForResult().intent;
            // The new number reaches the automatic login through this extra.
            assertEquals(MOBILE, login.getStringExtra("AbstractLoginOrUpdateAccountDialog:extra_mobile"));

            // the automatic login, then on to the home page
            Activity dialog = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class, login).setup().get();
            idleUntil(dialog::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
            // The dialog's own result intent is passed back so the register screen can go on; the
            // next activity started from the app must be the home page.
            shadowOf(register).receiveResult(login, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
            Intent home = shadowOf(app).getNextStartedActivity();
            assertEquals(AppHomePageActivity.class.getName(), home.getComponent().getClassName());
        }
    }

    @Test
    public void findPasswordSetsTheNewPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // The account exists before the reset, with a different password, so the change is
            // visible in the cloud.
            hosts.cloud.state().createAccount(MOBILE, Md5Util.md5("old-pass").toUpperCase(), 0);
            FragmentHostActivity reset = openFromLogin(app, R.id.login_find_password_button);
            ((EditText) reset.findViewById(R.id.passwordReset_tel)).setText("139 0000 0001"); // typed with spaces: the code goes to the number
            reset.findViewById(R.id.action_send_code).performClick();
            // The code is looked up by the number without spaces, so it is found only if the
            // spaces typed above are removed before sending.
            idleUntil(() -> hosts.cloud.state().smsCode(MOBILE) != null);

            ((EditText) reset.findViewById(R.id.passwordReset_password)).setText("new-pass");
            ((EditText) reset.findViewById(R.id.passwordReset_code)).setText(hosts.cloud.state().smsCode(MOBILE));
            reset.findViewById(R.id.action_submit).performClick();
            // The reset screen finishes once the new password is accepted, and only then is the
            // stored value checked.
            idleUntil(reset::isFinishing);
            assertEquals(Md5Util.md5("new-pass").toUpperCase(), hosts.cloud.state().accountByMobile(MOBILE).getString("pwd"));
        }
    }
}
