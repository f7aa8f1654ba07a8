package com.jalrolor.app.smartlink.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import account.Account;
import account.AccountManager;

/** The Me screen: it shows the account, opens developer mode, and a confirmed logout ends the session and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MySettingsFragmentTest {

    static FragmentHostActivity openSettings(Application app) throws Exception {
        AccountManager.getInstance().setUserInfo(Account.fromJson(new JSONObject().put("uid", "u1").put("name", "Ann").put("mobile", "13800000000")));
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("extra_className", MySettingsFragment.class.getName());
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }


    @Test
    public void showsTheAccountOpensDeveloperModeAndLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentHostActivity host = openSettings(app);
        assertEquals("Ann", ((TextView) host.findViewById(R.id.nameText)).getText().toString());

        host.findViewById(R.id.developer_setting).performClick();
        assertEquals(DevelopModeFragment.class.getName(), shadowOf(host).getNextStartedActivity().getStringExtra("extra_className"));

        host.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !host.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(host.isFinishing());
        assertEquals(LoginFragment.className, shadowOf(host).getNextStartedActivity().getStringExtra("extra_className"));
    }
}
