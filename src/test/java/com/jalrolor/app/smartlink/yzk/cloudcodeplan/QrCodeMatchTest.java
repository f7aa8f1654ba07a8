/*
 * Checks that a QR code scanned from the quick guide is matched against the cloud's scan records
 * and that the user's pick opens the study-code page. scan() builds the guide, follows its
 * link-remote click to the capture activity, makes that activity show its scanner fragment, and
 * hands the fragment a decoded Result directly, so no camera frame is read. The test stores three
 * scan records: two share the scanned code and one has another code. It then polls the main looper
 * until an AlertDialog list appears and picks the second entry, which must start
 * SuperiCLICKEditStudyCodeModeFragment with that record as JSON. scan is public and static, so it
 * can be called without an instance.
 */
package com.jalrolor.app.smartlink.yzk.cloudcodeplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.themefavor.UserQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.MyScanQrcodeCaptureModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import app.util.Md5Util;
import standin.CloudState;
import standin.StandIns;

/**
 * The quick guide's "link a remote" opens the QR scan; a scanned room code is matched by the cloud
 * (the two remotes that code names, not another room's): the user picks one and its add/study page opens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QrCodeMatchTest {

    @Test
    public void aRoomCodesMatchesArePickedFrom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            CloudState cloud = hosts.cloud.state();
            // Saves the created account through the app's content resolver rather than going
            // through a login screen.
            Account.fromJson(cloud.createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0)).save(app.getContentResolver(), null);
            String code = "SUPERROOM:7-1F-Kitchen-0-0";
            // The records are stored in the order TV, Lamp, Fan. Only TV and Fan carry the scanned
            // code, so the expected list is TV then Fan, and Fan sits at index 1.
            cloud.insert("scan.qrcode", null, new JSONObject().put("qrcode", code).put("device_name", "TV").put("device_type", "20").put("protocol_type", "3"));
            cloud.insert("scan.qrcode", null, new JSONObject().put("qrcode", "SUPERROOM:7-1F-Hall-0-0").put("device_name", "Lamp").put("device_type", "20").put("protocol_type", "3"));
            cloud.insert("scan.qrcode", null, new JSONObject().put("qrcode", code).put("device_name", "Fan").put("device_type", "20").put("protocol_type", "3"));

            scan(app, code);
            ListView matches = null;
            // Each round sleeps 20 ms for background replies and then runs the main looper. The
            // loop ends as soon as the latest dialog is an AlertDialog, or after 100 rounds.
            for (int i = 0; i < 100 && matches == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                    matches = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                }
            }
            assertEquals(2, matches.getAdapter().getCount());
            assertEquals("Fan", matches.getAdapter().getItem(1).toString());
            // Position 1 with id 1 is the Fan entry; the view argument is passed as null.
            matches.performItemClick(null, 1, 1);
            Intent add = shadowOf(app).getNextStartedActivity();
            assertEquals(SuperiCLICKEditStudyCodeModeFragment.class.getName(), add.getStringExtra("extra_className"));
            assertEquals("Fan", new JSONObject(add.getStringExtra("Intents:extra_json_query")).getString("device_name"));
        }
    }

    /** The quick guide's "link a remote" opens the QR scan, whose camera reads {@code code}. */
    public static void scan(Application app, String code) {
        // The camera permission is granted up front, before the capture screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FragmentHostActivity guide = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", UserQuickGuildFragment.class.getName())).setup().get();
        guide.findViewById(R.id.layout_entrance_link_remote).performClick();
        // Idling runs the click's posted work, so that the start of the capture activity is
        // recorded.
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudCodeRemoteCaptureActivity.class.getName(), open.getComponent().getClassName());

        // The activity is only created here, not started or resumed.
        CloudCodeRemoteCaptureActivity capture = Robolectric.buildActivity(CloudCodeRemoteCaptureActivity.class, open).create().get();
        capture.showScanQrcodeFragment(); // what the camera's first frame does
        ShadowLooper.idleMainLooper();
        // The cast assumes the scanner is the first fragment the capture activity holds after
        // showScanQrcodeFragment.
        MyScanQrcodeCaptureModeFragment scanner = (MyScanQrcodeCaptureModeFragment) capture.getSupportFragmentManager().getFragments().get(0);
        // The Result carries only the text and the QR format: no raw bytes and no result points.
        scanner.handleDecodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
    }
}
