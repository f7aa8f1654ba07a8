/*
 * Opens QuickConfigNavigationFragment in a FragmentHostActivity and presses its buttons before and
 * after a login, in one test. Signed out, the test button only shows a dialog and starts nothing,
 * while the new-LAN button starts the category chooser by class name. Once an account and its home
 * are saved locally and UserDataManager refreshes, the same test button starts the JS-bridge
 * config page with a URL carrying the uid and the home_id.
 */
package com.jalrolor.app.smartlink.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.ActivityTemplateChooseCategoryFragment;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.thirdpartner.ActivityUserQuickConfigTemplateJSBridgeConfigFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import app.address.AddressInfo;
import app.address.DeviceBase;
import session.UserDataManager;

/** Job 40: the network-config menu opens the template categories; its test page needs a login and then carries the account and home. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuickConfigNavigationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private FragmentHostActivity open() {
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("extra_className", QuickConfigNavigationFragment.class.getName());
        return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
    }

    @Test
    public void menuEntriesOpenTheirPagesAndTheTestPageNeedsALogin() throws Exception {
        FragmentHostActivity menu = open();
        // Without a saved account the test button shows a dialog, and no activity start is
        // recorded.
        menu.findViewById(R.id.forTestButton).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        menu.findViewById(R.id.newLanButton).performClick();
        ShadowLooper.idleMainLooper();
        // The started intent names its fragment in the same "extra_className" extra that this host
        // is opened with.
        assertEquals(ActivityTemplateChooseCategoryFragment.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("extra_className"));

        // Saves the account and, for the same uid "u1", a home with home_id 7; refreshAfterLogin
        // then lets the session pick them up before the button is pressed again.
        Account.fromJson(new JSONObject().put("uid", "u1").put("pwd", "p").put("mobile", "13800000000").put("type", 0))
                .save(app.getContentResolver(), null);
        DeviceBase.fromJson(AddressInfo.class, "{\"uid\":\"u1\",\"home_id\":7,\"home_name\":\"Flat\"}").save(app.getContentResolver(), null);
        UserDataManager.getInstance().refreshAfterLogin();
        menu.findViewById(R.id.forTestButton).performClick();
        ShadowLooper.idleMainLooper();
        Intent page = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityUserQuickConfigTemplateJSBridgeConfigFragment.class.getName(), page.getStringExtra("extra_className"));
        // String.valueOf turns a missing extra into "null", so the contains check fails with the
        // value in its message instead of throwing.
        String url = String.valueOf(page.getStringExtra("Intents:extra_uri"));
        assertTrue(url, url.contains("uid=u1") && url.contains("home_id=7"));
    }
}
