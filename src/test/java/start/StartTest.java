package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import account.AccountManager;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iCLICKApplication;
import com.jalrolor.app.smartlink.iclick.iCLICKWelcomeActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkLoginFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * The program's start as a user meets it: the manifest's application (iCLICKApplication, with its
 * whole init) is up, the launcher opens, and with nobody logged in it hands over to the login
 * screen, which shows the account and password fields and the login button.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Test
    public void launcherOpensTheLoginScreenWhenNobodyIsLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof iCLICKApplication);
        // The four network permissions are granted before any activity is built, as Android grants
        // normal permissions at install time.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        try (StandIns hosts = StandIns.startAll(app)) {
            assertFalse(AccountManager.getInstance().isLoggedIn());

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity welcome = Robolectric.buildActivity(iCLICKWelcomeActivity.class, launch).setup().get();
            // In paused mode posted work runs only when the clock moves; two seconds cover the
            // launcher's delayed start of its next page.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            assertNotNull("the launcher opened no next page", next);
            assertEquals(FragmentHostActivity.class.getName(), next.getComponent().getClassName());
            // The host activity picks its fragment from the extra_className string extra, so this
            // names the screen it will show.
            assertEquals(YzkLoginFragment.class.getName(), next.getStringExtra("extra_className"));
            assertTrue(welcome.isFinishing());

            Activity host = Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get();
            // Runs what the fragment posted while attaching, so its views are in place before
            // isShown is read.
            ShadowLooper.idleMainLooper();
            // isShown is true only when the view and every ancestor are visible and attached to a
            // window.
            assertTrue(host.findViewById(R.id.main_login_account).isShown());
            assertTrue(host.findViewById(R.id.main_login_password).isShown());
            assertTrue(host.findViewById(R.id.login_button).isShown());
        }
    }
}
