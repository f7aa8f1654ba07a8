package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.jalrolor.app.smartlink.iclick.service.iCLICKBluetoothLeService;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;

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

    /** Screens bind the BLE and center-control services: give them the real ones; destroy the returned ones at the end. */
    static List<ServiceController<?>> bindServices(Application app) {
        List<ServiceController<?>> services = new ArrayList<>();
        for (Class<? extends Service> service : Arrays.asList(iCLICKBluetoothLeService.class, JalrolorCenterControlService.class)) {
            Intent bind = new Intent(app.getPackageName() + ".intent.action.BindCenterService").setClass(app, service);
            services.add(Robolectric.buildService(service).create());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, service),
                    services.get(services.size() - 1).get().onBind(bind));
        }
        return services;
    }

    static void destroy(List<ServiceController<?>> services) {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    /** Lets background replies arrive and the main looper's clock follow (20 ms a round). */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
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
