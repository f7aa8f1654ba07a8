package com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;


import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import app.command.ControllerManager;
import app.device.command.KeyValueItem;
import app.util.Md5Util;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.themefavor.UserQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.MyScanQrcodeCaptureModeFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemoteDeviceShareFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * A scanned remote share code is looked up in the cloud (stand-in): the code one account's share page shows names
 * that account's remote, which the scanning account adds to its own; a code that names no shared remote closes the
 * result screen, and the scanned item is used only once.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceShareCodeResultTest {

    @Test
    public void aSharedRemotesCodeIsScannedAndTheRemoteAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            // the sharing account: its learned TV remote's share page shows the code as a QR image
            String pwd = Md5Util.md5("secret").toUpperCase();
            // The password is the upper-cased MD5 of "secret", the same form the login intent
            // below receives, and createAccount's JSON supplies the uid that owns the rows
            // inserted next.
            String owner = hosts.cloud.state().createAccount("13900000009", pwd, 0).getString("uid");
            hosts.cloud.state().insert("user.home", owner, new JSONObject().put("home_id", 3).put("home_name", "Friends"));
            // home_id 3 ties this controller row to the home row inserted just above.
            hosts.cloud.state().insert("device.controller", owner, new JSONObject().put("home_id", 3)
                    .put("device_type", "20").put("device_name", "TV remote").put("device_setname", "TV remote").put("device_protocol_category", 2).put("bxk_label", "Den")
                    .put("ykmessageStr", "[{\"key_name\":\"Power\",\"key_index\":1,\"key_value\":[{\"type\":1,\"value\":\"3000AABB\"}]}]"));
            Activity login = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class,
                    AbstractLoginOrUpdateAccountDialog.createIntent(app, true, "13900000009", pwd)).setup().get();
            // Login completes asynchronously; the dialog finishing marks the point at which the
            // controller list below is read.
            idleUntil(login::isFinishing);
            // findFirst().get() throws NoSuchElementException if login did not load a device
            // aliased "TV remote", so a failed sync shows up here rather than later.
            Intent share = new Intent(app, FragmentHostActivity.class).putExtra("extra_className", RemoteDeviceShareFragment.class.getName())
                    .putExtra("Intents:extra_SID", ControllerManager.getInstance().getAllDevicesCopy().stream()
                            .filter(d -> "TV remote".equals(d.getAliasOrName())).findFirst().get().id); // as the room's row menu opens it
            ImageView qr = Robolectric.buildActivity(FragmentHostActivity.class, share).setup().get().findViewById(R.id.qr_code);
            // The QR drawable arrives asynchronously; polling until it is a BitmapDrawable keeps
            // the cast on the next line from failing.
            idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
            String shown = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());

            // the other account scans it from its home's "link a remote"
            String user = IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")},
                    IclickUser.remote("Hall remote", "accf23000001")).uid;
            // get(0) relies on the second account holding exactly the one remote passed to signIn.
            iclick.remote.ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0)); // the remote in use
            IclickUser.bindServices(app);
            FragmentHostActivity guide = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", UserQuickGuildFragment.class.getName())).setup().get();
            guide.findViewById(R.id.layout_entrance_link_remote).performClick();
            ShadowLooper.idleMainLooper();
            // Only create() is run, so the activity is not started or resumed; the scanner
            // fragment is shown by hand on the next line.
            CloudCodeRemoteCaptureActivity capture = Robolectric.buildActivity(CloudCodeRemoteCaptureActivity.class,
                    shadowOf(app).getNextStartedActivity()).create().get();
            capture.showScanQrcodeFragment(); // what the camera's first frame does
            ShadowLooper.idleMainLooper();
            // The scanner is assumed to be the first fragment in the capture activity's manager.
            MyScanQrcodeCaptureModeFragment scanner = (MyScanQrcodeCaptureModeFragment) capture.getSupportFragmentManager().getFragments().get(0);
            // The Result carries only the decoded text and the QR format; raw bytes, result points
            // and the second argument are all null.
            scanner.handleDecodeResult(new Result(shown, null, null, BarcodeFormat.QR_CODE), null);

            // Handling the decode starts the result activity, and getNextStartedActivity pops that
            // intent from the shadow application.
            DeviceShareCodeResultImageViewActivity shared = Robolectric.buildActivity(DeviceShareCodeResultImageViewActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            // A fresh RoboMenu is built on each poll, because the add item only appears once the
            // cloud lookup has finished.
            idleUntil(() -> { // the shared remote found: the action bar offers "add"
                RoboMenu menu = new RoboMenu(shared);
                shared.onCreateOptionsMenu(menu);
                return menu.findItem(R.id.menu_add) != null;
            });
            shared.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
            Intent edit = shadowOf(app).getNextStartedActivity();
            assertEquals(SuperiCLICKEditStudyCodeModeFragment.class.getName(), edit.getStringExtra("extra_className"));

            // its edit page, on the user's remote: saved, the shared remote is the user's
            FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, edit).setup().get();
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> page.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
            Fragment panel = page.getSupportFragmentManager().getFragments().get(0);
            panel.getView().findViewById(R.id.button_save).performClick(); // into the home's one room
            IclickUser.waitForBle(page::isFinishing);
            // The query is scoped to the scanning user's uid; get(0) throws if the save never
            // reached the cloud.
            JSONObject added = hosts.cloud.state().find("device.controller", user, new JSONObject().put("device_setname", "TV remote"), "device_setname").get(0);
            assertEquals(user, added.getString("uid"));
            assertEquals("TV remote", added.getString("device_setname"));
            // "Hall" is the second account's only room, not the owner's "Den", so the saved copy
            // takes the adding user's room.
            assertEquals("Hall", added.getString("bxk_label"));
            // The Power key's value "3000AABB" must survive unchanged from the owner's
            // ykmessageStr.
            assertEquals("3000AABB", new JSONArray(added.getString("ykmessageStr")).getJSONObject(0).getJSONArray("key_value")
                    .getJSONObject(0).getString("value"));
        }
    }

    @Test
    public void aCodeThatNamesNoSharedRemoteClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject json = hosts.cloud.state().createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0);
            // The account is saved to the content resolver so the screen sees a signed-in user
            // without a login step.
            Account.fromJson(json).save(app.getContentResolver(), null);
            KeyValueItem item = new KeyValueItem();
            item.key = "yzk://remote/device/share/AB12";
            item.value = "AB12";
            // The screen reads this static item when it is created; the key follows the share-link
            // form, ending in the code "AB12".
            DeviceShareCodeResultImageViewActivity.pendingItem = item;

            DeviceShareCodeResultImageViewActivity screen = Robolectric.buildActivity(
                    DeviceShareCodeResultImageViewActivity.class, new Intent(app, DeviceShareCodeResultImageViewActivity.class)).setup().get();
            // The static field is already cleared once setup returns.
            assertNull(DeviceShareCodeResultImageViewActivity.pendingItem);
            // Same loop as idleUntil, at most 200 × 25 ms, about 5 s, ending as soon as the screen
            // starts finishing.
            for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * Each round sleeps 25 ms so background threads can progress, then idles the paused main
     * looper to run whatever they posted. After at most 200 rounds, about 5 s, the final check
     * fails with "timed out".
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The text of a QR image, read as a scanner reads it. */
    private static String decode(Bitmap image) throws Exception {
        // getPixels fills one ARGB int per pixel, row by row, with the stride equal to the width.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        // HybridBinarizer thresholds the luminance, and QRCodeReader throws a ZXing
        // NotFoundException when no code is located, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
