/*
 * Runs the login request against local hosts that are started anew before each test and closed
 * after it. setUp creates one cloud account whose stored password is the uppercase MD5 of
 * "secret", then initializes AccountManager with nothing saved locally. login builds the request
 * the same way each time and returns the cloud's answer without storing anything. The tests cover
 * three cases: a right password whose account is then saved, a wrong password typed through the
 * login screen and its dialog, and a cloud host stopped before the call.
 */
package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import account.Account;
import account.AccountManager;
import app.common.toast.ApiUrls;
import app.permission.GatewayRequestHelper;
import app.util.ApiResponse;
import app.util.Md5Util;
import app.util.RequestHelper;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * The cloud request core against the cloud stand-in (develop cloud_host): the login request goes
 * out DES-encrypted, a right password gives the account, which AccountManager then keeps; a wrong
 * one typed on the login screen ends the login step with the cloud's failure message shown, nobody logged in;
 * a cloud that can't be reached gives the local error code -1001 with the no-network text.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    /**
     * Gateway address that login posts to; the success case expects the cloud host started in
     * setUp to answer it.
     */
    private static final String GATEWAY = "https://app.example/api/gateway.ashx";
    /**
     * Set up before each test; hosts.cloud gives both the cloud's state and a way to stop that one
     * host.
     */
    private StandIns hosts;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        hosts = StandIns.startAll(context);
        // Stored in the same uppercase-MD5 form that login sends, so only the plain password
        // "secret" produces a match.
        hosts.cloud.state().createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0);
        // The account exists only in cloud state at this point, which is why isLoggedIn is still
        // false when rightPasswordLogsIn starts.
        AccountManager.getInstance().init(context);
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the hosts are closed after every test.
        hosts.close();
    }

    /**
     * Sends a single login request and returns the response; saving the account is left to the
     * caller.
     */
    private ApiResponse login(String mobile, String password) throws Exception {
        JSONObject info = new JSONObject().put("mobile", mobile).put("pwd", Md5Util.md5(password).toUpperCase());
        JSONObject request = GatewayRequestHelper.buildRequest("xygj.user.login_v2", info);
        // requestSync returns the parsed ApiResponse directly, so callers read code, message and
        // data without idling any looper.
        return RequestHelper.requestSync(GATEWAY, false, ApiUrls.buildEncryptedQuery(request.toString(), false));
    }

    @Test
    public void rightPasswordLogsIn() throws Exception {
        assertFalse(AccountManager.getInstance().isLoggedIn());
        ApiResponse response = login("13800000000", "secret");
        assertTrue(response.message, response.isSuccess());
        // A successful response alone logs nobody in: the account must be built from data.account
        // and saved through the content resolver before AccountManager reports it.
        Account account = Account.fromJson(response.data.getJSONObject("account"));
        account.save(RuntimeEnvironment.getApplication().getContentResolver(), null);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("13800000000", AccountManager.getInstance().getAccount().mobile);
    }

    @Test
    public void wrongPasswordOnTheLoginScreenShowsTheCloudsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginFragment.start(app, null);
        // LoginFragment.start only records an intent, so the host activity is built from that
        // recorded intent.
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((CheckBox) host.findViewById(R.id.privacy_agreement_checkbox)).setChecked(true);
        ((EditText) host.findViewById(R.id.main_login_account)).setText("13800000000");
        ((EditText) host.findViewById(R.id.main_login_password)).setText("wrong");
        host.findViewById(R.id.login_button).performClick();

        // The login click starts the dialog for a result; Robolectric only records it, so the
        // dialog is built from that intent here.
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity dialog = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class, login).setup().get();
        // Polls at most 200 times with 25 ms sleeps, about 5 s; sleeping gives the request time to
        // reach the cloud host, and idling runs whatever it posted to the main looper, until the
        // dialog finishes.
        for (int i = 0; i < 200 && !dialog.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        // The toast text is the failure message returned by the cloud, not a local string.
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void unreachableCloudGivesTheNoNetworkMessage() throws Exception {
        // Only the cloud host is stopped; the request then fails to connect and the response is
        // built on the app side.
        hosts.cloud.stop();
        ApiResponse response = login("13800000000", "secret");
        // Local code for an unreachable host, paired with the app's no-network string checked
        // next.
        assertEquals(-1001, response.code);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_no_network_message), response.message);
    }
}
