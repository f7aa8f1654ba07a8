/*
 * Checks where the launcher screen sends a user, using Robolectric with a paused main looper. Each
 * test optionally saves an account of a given type, builds the welcome activity with no go-home
 * delay, and drains the looper. It then reads the one intent the application started. With no
 * account the login fragment is named in a host intent; type 2 leads to the home page activity,
 * and type 1 to the factory tools fragment.
 */
package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;
import com.melritor.app.kit.ui.activity.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import account.AccountManager;
import app.core.MainHandler;

/** Job 1: the launcher screen sends a user on by account: login, the home page, or the factory tools. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainHandler.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WelcomeRoutingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the network and Wi-Fi permissions on the application before any activity is
        // built, so the welcome screen starts with them already held.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        // Readies the account store on this application; logIn saves through it, so it must run
        // before any test body.
        AccountManager.getInstance().init(app);
    }

    private Intent openWelcome() {
        // A zero go-home delay lets the routing happen on the next drain of the main looper
        // instead of after a real wait.
        Intent launch = new Intent().putExtra(WelcomeActivity.EXTRA_GO_HOME_DELAY, 0L);
        Activity welcome = Robolectric.buildActivity(iCLICKWelcomeActivity.class, launch).setup().get();
        // In paused looper mode posted work runs only when the looper is idled, so the routing
        // step happens here and not during setup.
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.isFinishing());
        // getNextStartedActivity takes the intent off the application's queue, so each test sees
        // only the one start its welcome screen made.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private void logIn(int type) throws Exception {
        // The account type alone picks the route in these tests: 2 gives the home page and 1 the
        // factory tools.
        Account account = Account.fromJson(new JSONObject().put("uid", "u1").put("pwd", "p").put("mobile", "13800000000").put("type", type));
        account.save(app.getContentResolver(), null);
    }

    @Test
    public void notLoggedInOpensTheLogin() {
        Intent next = openWelcome();
        // The login screen is not an activity of its own; it is named by its class in the intent's
        // extra_className for a fragment host.
        assertEquals(LoginFragment.className, next.getStringExtra("extra_className"));
    }

    @Test
    public void userOpensTheHomePage() throws Exception {
        logIn(2);
        Intent next = openWelcome();
        assertEquals("com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity", next.getComponent().getClassName());
    }

    @Test
    public void factoryAccountOpensTheFactoryTools() throws Exception {
        logIn(1);
        Intent next = openWelcome();
        assertTrue(next.getStringExtra("extra_className").endsWith("FactoryToolsFragment"));
    }
}
