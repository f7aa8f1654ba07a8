package com.jalrolor.app.smartlink.pelriro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.util.Md5Util;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import session.UserDataManager;
import standin.StandIns;

/** Test set-up of the hub tests: stand-ins up, an account with one AI hub (the gateway stand-in's MAC) logged in. */
public final class Hub implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandIns hosts;
    public final String uid;
    public final String pwd = Md5Util.md5("secret").toUpperCase();
    /** The gateway service the hub screens bind (Robolectric runs no bound service by itself). */
    public final JalrolorCenterControlService service;

    /**
     * @param gatewayPort 0 for any port, 9999 for the screens that send files to the hub's fixed port
     * @param devices further device records of the account (as the cloud stores them)
     */
    public Hub(int gatewayPort, JSONObject... devices) throws Exception {
        this(gatewayPort, 0, devices);
    }

    /** @param accountType the account's type (1: an admin, who may create hub rules) */
    public Hub(int gatewayPort, int accountType, JSONObject... devices) throws Exception {
        hosts = StandIns.start(gatewayPort);
        StandIns.pointApp(app, hosts);
        uid = hosts.cloud.state().createAccount("13800000000", pwd, accountType).getString("uid");
        hosts.cloud.state().insert("user.home", uid, new JSONObject().put("home_id", 7).put("home_name", "Flat"));
        hosts.cloud.state().insert("room", uid, new JSONObject().put("home_id", "7").put("name", "Hall").put("room_id", "3"));
        JSONObject record = hosts.cloud.state().insert("device.controller", uid, new JSONObject().put("device_mac", hosts.gateway.mac())
                .put("device_type", "3").put("device_protocol_category", 1).put("device_protocol", 64).put("protocol_index", "9")
                .put("device_name", "AI Hub").put("bxk_label", "Hall").put("home_id", 7));
        record.put("deviceinfo_userinfo_id", record.getLong("record_id")); // as the cloud's device add answers
        for (JSONObject device : devices) {
            hosts.cloud.state().insert("device.controller", uid, device.put("home_id", 7));
        }
        Activity login = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class,
                AbstractLoginOrUpdateAccountDialog.createIntent(app, true, "13800000000", pwd)).setup().get();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserDataManager.getInstance().refreshAfterLogin();
        // the hub's LAN address, as the add screen keeps it from the cloud's islan answer
        java.util.concurrent.atomic.AtomicReference<Object> lan = new java.util.concurrent.atomic.AtomicReference<>();
        ControllerManager.sendIslanCommand(hosts.gateway.mac(), r -> lan.set(r.result));
        waitFor(() -> lan.get() != null);
        ControllerManager.getInstance().setLocalTcpServerConfig((app.transport.LocalTcpServerConfig) lan.get());
        service = Robolectric.setupService(JalrolorCenterControlService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JalrolorCenterControlService.class), service.onBind(null));
    }

    public DeviceControllerObject device() {
        return ControllerManager.getInstance().getSubDeviceList().get(0);
    }

    /** Opens a screen the way FragmentHostActivity.launch does. */
    public FragmentHostActivity open(Bundle extras) {
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtras(extras);
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    /** Opens the hub list (PelriRoManageFragment), taps {@code button} on its first hub and opens the page that tap starts. */
    public FragmentHostActivity openFromList(int button) throws InterruptedException {
        Bundle list = new Bundle();
        list.putString("extra_className", com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoManageFragment.class.getName());
        FragmentHostActivity hubs = open(list);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        firstRow(hubs).findViewById(button).performClick();
        return open(nextStarted().getExtras());
    }

    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The key frame the hub got for a code (55 FF 01 type sub-type length code sum8), once it came (the wait fails if it never does). */
    public byte[] keyFrame(byte[] code) throws InterruptedException {
        java.util.concurrent.atomic.AtomicReference<byte[]> found = new java.util.concurrent.atomic.AtomicReference<>();
        waitFor(() -> {
            for (byte[] f : hosts.gateway.received()) {
                if (f.length == code.length + 7 && (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0xff && f[2] == 0x01
                        && java.util.Arrays.equals(code, java.util.Arrays.copyOfRange(f, 6, 6 + code.length))) {
                    found.set(f);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    /** The first row of the screen's list, once the list has rows, laid out on a phone-sized screen. */
    public static android.view.View firstRow(Activity host) throws InterruptedException {
        return firstRow(host, com.jalrolor.app.smartlink.R.id.recyclerView);
    }

    /** The first row of the screen's list {@code listId}, as firstRow. */
    public static android.view.View firstRow(Activity host, int listId) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = host.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    @Override
    public void close() {
        service.onDestroy();
        hosts.close();
    }
}
