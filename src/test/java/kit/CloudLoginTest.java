package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.Account;
import account.AccountManager;
import app.common.toast.ApiUrls;
import app.permission.GatewayRequestHelper;
import app.util.ApiResponse;
import app.util.Md5Util;
import app.util.RequestHelper;
import standin.StandIns;

/**
 * The cloud request core against the cloud stand-in (develop cloud_host): the login request goes
 * out DES-encrypted, a right password gives the account, which AccountManager then keeps; a wrong
 * one gives the cloud's failure message and nobody is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    private static final String GATEWAY = "https://app.example/api/gateway.ashx";
    private StandIns hosts;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        hosts = StandIns.startAll(context);
        hosts.cloud.state().createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0);
        AccountManager.getInstance().init(context);
    }

    @After
    public void tearDown() {
        hosts.close();
    }

    private ApiResponse login(String mobile, String password) throws Exception {
        JSONObject info = new JSONObject().put("mobile", mobile).put("pwd", Md5Util.md5(password).toUpperCase());
        JSONObject request = GatewayRequestHelper.buildRequest("xygj.user.login_v2", info);
        return RequestHelper.requestSync(GATEWAY, false, ApiUrls.buildEncryptedQuery(request.toString(), false));
    }

    @Test
    public void rightPasswordLogsIn() throws Exception {
        assertFalse(AccountManager.getInstance().isLoggedIn());
        ApiResponse response = login("13800000000", "secret");
        assertTrue(response.message, response.isSuccess());
        Account account = Account.fromJson(response.data.getJSONObject("account"));
        account.save(RuntimeEnvironment.getApplication().getContentResolver(), null);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("13800000000", AccountManager.getInstance().getAccount().mobile);
    }

    @Test
    public void wrongPasswordGivesTheCloudsMessage() throws Exception {
        ApiResponse response = login("13800000000", "wrong");
        assertFalse(response.isSuccess());
        assertFalse(response.message.isEmpty());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
