/*
 * Follows a camera-permitted user from the home's third-party-device guide through the library's
 * TV category to a brand marked need_ai, then into the capture screen. There the gallery pick
 * feeds a generated PNG, and the page that the cloud's capture match starts is checked. Once the
 * library activity is destroyed, the home's up item must open the capture with the plain capture
 * fragment instead of the iCLICK one. openCapture is shared by both steps: it waits for the
 * started capture intent, builds the activity and shows its photo page.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.robolectric.shadows.ShadowActivity;
import com.jalrolor.app.smartlink.pelriro.Hub;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity;
import com.jalrolor.app.smartlink.iclick.themefavor.cloudcodeplan.iCLICKRemoteImageCaptureModeFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemoterCaptureModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Photo capture from the device library: a brand that needs a photo opens the capture of the study (its iCLICK
 * photo page, with its skip button), whose photo the cloud matches within that brand; once the library is left, the
 * home's photo button opens the plain capture.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceLibraryPhotoCaptureTest {

    @Test
    public void theLibrarysBrandOpensTheStudyCaptureAndTheHomeThePlainOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            // The filter "brand" makes the TV category list its brands.
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("protocol_type", "2")
                    .put("device_name", "TV").put("short_name", "TV").put("filter", "brand"));
            // need_ai true is what sends this brand to the photo capture rather than to a code
            // test; brand_id b7 ties it to the capture row below.
            hosts.cloud.state().insert("iclick.pinpai", null, new JSONObject().put("protocol_type", "2").put("brand", "Sony")
                    .put("brand_id", "b7").put("need_ai", true));
            hosts.cloud.putFile("/files/tv.png", png());
            // The capture match is scoped by brand_id b7; its title is the text expected in the
            // first row of the match page.
            hosts.cloud.state().insert("cloudcode.capture", null, new JSONObject().put("title", "Sony TV remote").put("brand_id", "b7")
                    .put("code_id", "c1").put("image_url", hosts.cloud.baseUrl() + "/files/tv.png"));
            Uri photo = Uri.parse("content://media/photo/1");
            // Content-resolver reads of the picked URI return the PNG bytes, so the gallery result
            // can be loaded.
            shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
            // Camera permission is granted in advance, so opening the capture asks for nothing.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            AppHomePageActivity home = IclickUser.openHome(app);
            home.findViewById(R.id.layout_usequickguild_managethirdpartdevice).performClick();
            // Kept as a controller so the library can be taken down later, which changes the
            // capture the home opens.
            ActivityController<FragmentHostActivity> library = Robolectric.buildActivity(FragmentHostActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup();
            library.get().findViewById(R.id.btn_smart_device1).performClick();
            FragmentHostActivity devices = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.tapFirstRow(devices); // the TV category: its brand list
            ShadowLooper.idleMainLooper();
            // Both rows come from the first row of each list: first the category, then its only
            // brand.
            IclickUser.tapFirstRow(devices); // the brand that needs a photo

            ActivityController<CloudCodeRemoteCaptureActivity> capture = openCapture(app);
            Fragment page = capture.get().getSupportFragmentManager().getFragments().get(0);
            assertTrue(page instanceof iCLICKRemoteImageCaptureModeFragment);
            // a photo from the gallery: the cloud's AI match for the brand's remote shows in the match result page
            page.getView().findViewById(R.id.button_gallery).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(capture.get()).getNextStartedActivityForResult();
            // Pausing, delivering the result, then resuming mirrors the activity coming back from
            // the gallery.
            capture.pause();
            shadowOf(capture.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
            capture.resume();
            Intent[] result = new Intent[1];
            // Started intents without extra_className, such as the gallery pick, are skipped;
            // result[0] keeps the last match until one arrives.
            IclickUser.waitFor(() -> {
                Intent next = shadowOf(app).getNextStartedActivity(); // past the gallery's pick
                result[0] = next != null && next.hasExtra("extra_className") ? next : result[0];
                return result[0] != null;
            });
            FragmentHostActivity matches = Robolectric.buildActivity(FragmentHostActivity.class, result[0]).setup().get();
            // The match page's title is the category that was picked in the library.
            assertEquals("TV", matches.getTitle().toString()); // the category picked in the library
            assertEquals("Sony TV remote", ((TextView) Hub.firstRow(matches).findViewById(R.id.title)).getText().toString());

            // With the library destroyed, the home's capture no longer belongs to the library's
            // brand.
            library.pause().stop().destroy();
            home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
            assertTrue(openCapture(app).get().getSupportFragmentManager().getFragments().get(0) instanceof RemoterCaptureModeFragment);
        }
    }

    /** The capture screen the app started next, past its camera's first frame; its photo page shown without a crash. */
    private static ActivityController<CloudCodeRemoteCaptureActivity> openCapture(Application app) throws InterruptedException {
        // The capture intent is started asynchronously, so it is polled for and stored in the
        // one-slot array.
        Intent[] open = new Intent[1];
        IclickUser.waitFor(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CloudCodeRemoteCaptureActivity.class.getName(), open[0].getComponent().getClassName());
        ActivityController<CloudCodeRemoteCaptureActivity> capture = Robolectric.buildActivity(CloudCodeRemoteCaptureActivity.class, open[0]).setup();
        capture.get().showScanQrcodeFragment(); // what the camera's first frame does
        // Runs the fragment transaction posted by showScanQrcodeFragment, so index 0 is the photo
        // page.
        ShadowLooper.idleMainLooper();
        View page = capture.get().getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(page != null && page.isShown());
        return capture;
    }

    /**
     * An 8x8 red bitmap compressed as PNG; the same bytes are served as the cloud file and
     * returned for the gallery pick.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
