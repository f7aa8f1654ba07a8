package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import app.util.Md5Util;
import session.UserDataManager;
import standin.CloudState;
import standin.StandIns;

/** Test support for the yzk screens: a cloud account with home 7, its login as the app does it, and the main looper. */
final class YzkUser {
    final String uid;
    final CloudState cloud;

    private YzkUser(String uid, CloudState cloud) {
        this.uid = uid;
        this.cloud = cloud;
    }

    /** Creates the account (home 7 "Flat"); call add() for its records, then login(). */
    static YzkUser create(StandIns hosts) throws Exception {
        CloudState cloud = hosts.cloud.state();
        String uid = cloud.createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0).getString("uid");
        cloud.insert("user.home", uid, new JSONObject().put("home_id", 7).put("home_name", "Flat"));
        return new YzkUser(uid, cloud);
    }

    JSONObject add(String table, JSONObject record) throws Exception {
        return cloud.insert(table, uid, record);
    }

    void login(Application app) throws Exception {
        Activity login = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class,
                AbstractLoginOrUpdateAccountDialog.createIntent(app, true, "13800000000", Md5Util.md5("secret").toUpperCase())).setup().get();
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            idle(1);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserDataManager.getInstance().refreshAfterLogin();
    }

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds the activity the intent names (FragmentHostActivity unless it names another) and lets it load. */
    static <T extends Activity> T open(Intent intent, int rounds) throws InterruptedException {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) (intent.getComponent() == null ? FragmentHostActivity.class : classOf(intent));
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(rounds);
        return activity;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
