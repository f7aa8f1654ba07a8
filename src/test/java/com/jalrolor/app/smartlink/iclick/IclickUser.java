package com.jalrolor.app.smartlink.iclick;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import account.AccountManager;
import app.command.GatewayRequestHelper;
import app.util.ApiResponse;
import com.jalrolor.app.smartlink.iclick.service.iCLICKBluetoothLeService;
import com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity;
import com.jalrolor.app.smartlink.service.JalrolorCenterControlService;
import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.WelcomeActivity;
import app.click.ClickGattUuids;
import standin.BleRemote;
import standin.StandIns;

/** Test setup of the iclick tests: a user with a home (and remotes) in the cloud stand-in, signed in as the login screen does it. */
public final class IclickUser {
    public static final String MOBILE = "13800000000";

    private IclickUser() {
    }

    /** A home remote ("device_type" 20, protocol category 6) as the cloud keeps it, with the firmware identity its bind stored. */
    public static JSONObject remote(String name, String mac) throws Exception {
        return new JSONObject().put("device_type", "20").put("device_protocol_category", 6).put("device_setname", name).put("device_mac", mac)
                .put("keymap", new JSONObject().put("device_info", "pl-A-V1.0-1").toString());
    }

    /** Creates the account, its home "Flat" and the remotes in the cloud, then signs in: the login answer goes to the local store. */
    public static Account signIn(Application application, StandIns hosts, JSONObject... remotes) throws Exception {
        return signIn(application, hosts, new JSONObject[0], remotes);
    }

    /** As signIn, with the home's rooms too. */
    public static Account signIn(Application application, StandIns hosts, JSONObject[] rooms, JSONObject... remotes) throws Exception {
        bleOn(application);
        JSONObject user = hosts.cloud.state().createAccount(MOBILE, "PWD", 0);
        String uid = user.getString("uid");
        hosts.cloud.state().insert("home", uid, new JSONObject().put("home_id", 7).put("home_name", "Flat"));
        for (JSONObject r : rooms) {
            hosts.cloud.state().insert("room", uid, r.put("home_id", 7));
        }
        for (JSONObject r : remotes) {
            hosts.cloud.state().insert("device.controller", uid, r.put("home_id", 7));
        }
        JSONObject para = new JSONObject().put("mobile", MOBILE).put("pwd", "PWD");
        ApiResponse login = GatewayRequestHelper.requestSync(false, app.permission.GatewayRequestHelper.buildRequest("xygj.user.login_v2", para));
        Account account = Account.fromJson(login.data.getJSONObject("account"));
        account.save(application.getContentResolver(), null);
        AccountManager.getInstance().init(application);
        LoginOrUpdateAccountDialog.parseDevices(application.getContentResolver(), login.data.optJSONArray("devices"), account);
        LoginOrUpdateAccountDialog.parseHomes(application.getContentResolver(), login.data.optJSONArray("homes"));
        LoginOrUpdateAccountDialog.parseRooms(application.getContentResolver(), login.data.optJSONArray("rooms"));
        app.command.ControllerManager.getInstance().reInitDeviceObjects(account);
        app.command.ControllerManager.getInstance().reInitRoomList(account);
        session.UserDataManager.getInstance().refreshAfterLogin();
        return account;
    }

    /** A phone with Bluetooth on and the app's permissions granted. */
    public static void bleOn(Application application) {
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A phone with BLE: the app's init (run before a test can set the feature) looks again.
        Shadows.shadowOf(application.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        app.bluetooth.BleManager.getInstance().init(application);
    }

    /** Robolectric hands bindService no binder of its own: give it the binders of the app's two services, as Android would. */
    public static void bindServices(Application app) {
        for (Class<? extends Service> c : Arrays.asList(iCLICKBluetoothLeService.class, JalrolorCenterControlService.class)) {
            Intent bind = new Intent(app.getPackageName() + ".intent.action.BindCenterService").setClass(app, c);
            Service s = Robolectric.buildService(c, bind).create().get();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, c), s.onBind(bind));
            if (c == iCLICKBluetoothLeService.class) {
                Intent plain = new Intent(app, c);
                Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(plain, new ComponentName(app, c), s.onBind(plain));
            }
        }
    }

    /** The launcher routes the signed-in user to the home page, which is opened here. */
    public static AppHomePageActivity openHome(Application app) {
        Robolectric.buildActivity(iCLICKWelcomeActivity.class, new Intent().putExtra(WelcomeActivity.EXTRA_GO_HOME_DELAY, 0L)).setup();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        bindServices(app);
        AppHomePageActivity home = Robolectric.buildActivity(AppHomePageActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The next screen the app started, opened in its host activity. */
    public static <T extends android.app.Activity> T openNext(Application app, Class<T> host) {
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        T a = Robolectric.buildActivity(host, next).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The copy page the save opened next, confirmed: it reports done once the connected remote took the device ("1;" with its name). */
    public static void confirmCopyToRemote(Application app, BleRemote remote, String name) throws InterruptedException {
        android.app.Activity copy = openNext(app, com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity.class);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.TextView status = copy.findViewById(com.jalrolor.app.smartlink.R.id.status_text);
        String done = app.getString(2131888181);
        waitForBle(() -> done.contentEquals(status.getText()));
        org.junit.Assert.assertTrue(remote.received().toString(), remote.received().stream().anyMatch(c -> c.startsWith("1;") && c.contains(name)));
    }

    /** Taps the first row of the screen's list (once it has one), as a finger does. */
    public static void tapFirstRow(android.app.Activity host) throws InterruptedException {
        tap(com.jalrolor.app.smartlink.pelriro.Hub.firstRow(host));
    }

    /**
     * The row showing {@code text} (case aside) of the screen's list {@code listId} (once it has rows), with the screen laid out as
     * on a phone (1080 x 1920 px): fails when no such row gets a height, as in a list squeezed to 0 px.
     */
    public static android.view.View shownRow(android.app.Activity host, int listId, String text) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = host.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        android.view.View screen = host.getWindow().getDecorView();
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getHeight() > 0 && shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\" shown; the list is " + list.getHeight() + " px high");
    }

    private static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equalsIgnoreCase(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the latest dialog shows {@code text} as its message. */
    public static boolean dialogSays(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m != null && text.contentEquals(m.getText());
    }

    /** Taps a row of a list, as a finger does. */
    public static void tap(android.view.View row) {
        android.view.ViewGroup rows = (android.view.ViewGroup) row.getParent();
        long t = android.os.SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 5, 0));
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 5, 0));
    }

    /** An iCLICK remote in BLE range (not yet advertising: start() it once the app scans). */
    public static BleRemote bleRemote(String mac, String name) {
        return new BleRemote(mac, name, ClickGattUuids.PRIMARY_SERVICE_UUID, ClickGattUuids.CHARACTERISTIC_UUID,
                ClickGattUuids.NOTIFY_CHARACTERISTIC_UUID);
    }

    /** Waits for the app's BLE scan, then lets the remote advertise. */
    public static void advertiseWhenScanned(BleRemote remote) throws InterruptedException {
        android.bluetooth.le.BluetoothLeScanner scanner = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        waitFor(() -> !Shadows.shadowOf(scanner).getScanCallbacks().isEmpty());
        remote.start();
    }

    /** Waits up to 8 s for done; fails when it does not come. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(8000, done);
    }

    /**
     * Waits for a BLE exchange as RemoteFindOverBleTest does: the main looper runs without moving the test clock, so the
     * sender's reply overtime (the command's expiry, 3 s of that clock) does not fire while the remote answers.
     */
    public static void waitForBle(BooleanSupplier done) throws InterruptedException {
        boolean met;
        for (long end = System.currentTimeMillis() + 40000; !(met = done.getAsBoolean()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            ShadowLooper.shadowMainLooper().idle();
        }
        org.junit.Assert.assertTrue("timed out", met);
    }

    private static void waitFor(long ms, BooleanSupplier done) throws InterruptedException {
        boolean met;
        for (long end = System.currentTimeMillis() + ms; !(met = done.getAsBoolean()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        org.junit.Assert.assertTrue("timed out", met);
    }
}
