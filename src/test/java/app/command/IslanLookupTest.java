package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import account.AccountManager;
import app.permission.GatewayRequestHelper;
import app.transport.LocalTcpServerConfig;
import app.util.ApiResponse;
import app.common.toast.ApiUrls;
import app.util.Md5Util;
import app.util.RequestHelper;
import standin.StandIns;

/** A logged-in user asks the cloud where a gateway is (islan): on the LAN with its address, or offline; an unreachable cloud is a failure. */
@RunWith(RobolectricTestRunner.class)
public class IslanLookupTest {

    @Test
    public void cloudTellsTheGatewaysLanAddressAndWhenItIsOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(context)) {
            // The cloud stores the password as the uppercased MD5 hex of the plain text. The login
            // request below sends the same form, so the two match.
            hosts.cloud.state().createAccount("13800000001", Md5Util.md5("secret").toUpperCase(), 0);
            // The account manager is initialised with the context before the logged-in account is
            // saved into it.
            AccountManager.getInstance().init(context);
            JSONObject info = new JSONObject().put("mobile", "13800000001").put("pwd", Md5Util.md5("secret").toUpperCase());
            ApiResponse login = RequestHelper.requestSync("https://app.example/api/gateway.ashx", false,
                    ApiUrls.buildEncryptedQuery(GatewayRequestHelper.buildRequest("xygj.user.login_v2", info).toString(), false));
            // Saving the account from the login reply makes this user the logged-in one for the
            // islan lookups that follow.
            Account.fromJson(login.data.getJSONObject("account")).save(context.getContentResolver(), null);

            LocalTcpServerConfig online = islan(hosts.gateway.mac());
            assertEquals("127.0.0.1", online.localIp);
            assertTrue(online.isInLan);
            assertFalse(online.isOffline);

            hosts.gateway.setOnline(false);
            LocalTcpServerConfig offline = islan(hosts.gateway.mac());
            assertTrue(offline.isOffline);
            assertFalse(offline.isInLan);

            // the cloud can't be reached: a failure, not a LAN config
            hosts.cloud.stop();
            // ask is used here instead of islan because the test needs the whole response, with
            // its success flag and null result.
            ApiResponse failed = ask(hosts.gateway.mac());
            assertFalse(failed.isSuccess());
            assertNull(failed.result);
        }
    }

    /**
     * This casts the result to a LAN config. If no answer arrived within ask's wait, the null
     * response makes the field access throw.
     */
    private static LocalTcpServerConfig islan(String mac) throws InterruptedException {
        return (LocalTcpServerConfig) ask(mac).result;
    }

    private static ApiResponse ask(String mac) throws InterruptedException {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        // The answer may be delivered through the main looper. Each of up to 100 rounds sleeps 50
        // ms and then runs the pending main-looper tasks, which gives about 5 seconds in all.
        ControllerManager.sendIslanCommand(mac, answer::set);
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // This is null when no callback came within the rounds.
        return answer.get();
    }
}
