package com.jalrolor.app.smartlink.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.util.Md5Util;
import session.UserDataManager;
import standin.StandIns;

/** Shared steps of the ui tests: a cloud account with a home and devices, logged in as the login dialog does. */
public final class UiTestSupport {
    public static final String MOBILE = "13800000000";

    private UiTestSupport() {
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Creates the account (home 7 "Flat") with the given device records and logs in; returns the uid. */
    public static String loginWith(Application app, StandIns hosts, JSONObject... devices) throws Exception {
        return loginWith(app, hosts, new String[0], devices);
    }

    /** The same, with these rooms in home 7. */
    public static String loginWith(Application app, StandIns hosts, String[] rooms, JSONObject... devices) throws Exception {
        String pwd = Md5Util.md5("secret").toUpperCase();
        String uid = hosts.cloud.state().createAccount(MOBILE, pwd, 0).getString("uid");
        hosts.cloud.state().insert("user.home", uid, new JSONObject().put("home_id", 7).put("home_name", "Flat"));
        for (String room : rooms) {
            hosts.cloud.state().insert("room", uid, new JSONObject().put("home_id", "7").put("name", room).put("room_id", room));
        }
        for (JSONObject d : devices) {
            JSONObject r = hosts.cloud.state().insert("device.controller", uid, d);
            r.put("deviceinfo_userinfo_id", r.getLong("record_id"));
        }
        Activity login = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class,
                AbstractLoginOrUpdateAccountDialog.createIntent(app, true, MOBILE, pwd)).setup().get();
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserDataManager.getInstance().refreshAfterLogin();
        return uid;
    }

    /** The app's center control service, as Android binds it for the panel screens (Robolectric binds no service by itself). */
    public static com.jalrolor.app.smartlink.service.JalrolorCenterControlService bindCenterService(Application app) {
        com.jalrolor.app.smartlink.service.JalrolorCenterControlService service =
                Robolectric.buildService(com.jalrolor.app.smartlink.service.JalrolorCenterControlService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.jalrolor.app.smartlink.service.JalrolorCenterControlService.class), service.onBind(new Intent()));
        return service;
    }

    /** A device record as the cloud lists it. */
    public static JSONObject device(String mac, String type, int category, int protocol, String name) throws Exception {
        return new JSONObject().put("device_mac", mac).put("device_type", type).put("device_protocol_category", category)
                .put("device_protocol", protocol).put("device_name", name).put("modbus_address", "1").put("bxk_label", "Kitchen");
    }

    /** The app's stored device with this MAC (null when none). */
    public static DeviceControllerObject stored(String mac) {
        for (DeviceControllerObject d : ControllerManager.getInstance().getAllDevices()) {
            if (mac.equalsIgnoreCase(d.mac)) {
                return d;
            }
        }
        return null;
    }

    /** The screen as FragmentHostActivity opens it for these extras. */
    public static FragmentHostActivity open(Application app, Bundle extras) {
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtras(extras);
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The add screen that row `row` of the "+" device-type chooser opens. */
    public static FragmentHostActivity addScreenOfChooserRow(Application app, int row) {
        com.jalrolor.app.smartlink.ui.fragment.SupportedSmartDeviceControllerChooseFragment.launch(app, null);
        FragmentHostActivity chooser = next(app);
        android.widget.ListView list = chooser.findViewById(com.jalrolor.app.smartlink.R.id.supported_device_list);
        list.performItemClick(null, row, row);
        return next(chooser);
    }

    /** The screen that the given screen started last. */
    public static FragmentHostActivity next(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The screen started last through the application context. */
    public static FragmentHostActivity next(Application app) {
        return start(shadowOf(app).getNextStartedActivity());
    }

    private static FragmentHostActivity start(Intent intent) {
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The first view of {@code type} in {@code view}'s tree, depth first; null when there is none. */
    public static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
