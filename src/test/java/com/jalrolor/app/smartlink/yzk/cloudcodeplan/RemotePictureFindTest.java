package com.jalrolor.app.smartlink.yzk.cloudcodeplan;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.themefavor.cloudcodeplan.iCLICKRemoteMatchResultFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemoterCaptureModeFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import standin.StandIns;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddStudyDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.ui.fragment.LoginFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteTouchImageViewActivity;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemoterImageScanMatchResultFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.SingleTouchImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.address.AddressInfo;
import app.address.DeviceBase;
import app.device.command.BrandRecord;
import app.media.Cover;
import app.permission.ExpiringValue;
import app.util.ApiResponse;
import study.StudyController;

/**
 * Job 30 (with 28): a remote found from a photo is tapped, its picture opens, and "next" on the
 * picture's sheet starts learning that remote (a type 2 record without test codes); "next" in the
 * menu asks a signed-out user to log in first.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePictureFindTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // AddressInfo.current is static state read by app code. It is replaced before every test,
        // with home 7.
        AddressInfo.current = new AddressInfo();
        AddressInfo.current.homeId = 7;
        // Writes a real 8x8 PNG to the cache directory, so the record's cover_url points at a file
        // that exists.
        File picture = new File(context.getCacheDir(), "remote.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The brand, model and protocol set here are what the study assertions later read back
        // from StudyController.
        JSONObject found = new JSONObject().put("title", "TV remote").put("cover_url", picture.getAbsolutePath())
                .put("code_id", "c1").put("device_type", 2).put("protocol_type", 3)
                .put("brand", "Sony").put("model", "RM-1").put("code_index", "");
        ApiResponse match = new ApiResponse();
        match.code = 1;
        // parseList over a one-element array gives one Cover, so the match list has exactly one
        // cell.
        match.result = ExpiringValue.of(DeviceBase.parseList(Cover.class, new JSONArray().put(found)));
        // A static field keeps its value across tests; setUp overwrites it each time.
        RemoterImageScanMatchResultFragment.lastResult = match;
    }

    /** The match list, as the capture flow leaves it; a tap on the first picture; the picture screen. */
    private CloudCodeRemoteTouchImageViewActivity openFoundPicture() {
        Intent list = new Intent(context, FragmentHostActivity.class);
        list.putExtra("extra_className", RemoterImageScanMatchResultFragment.class.getName());
        Activity listScreen = Robolectric.buildActivity(FragmentHostActivity.class, list).setup().get();
        // Idling lets the fragment list lastResult before the grid is measured.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = listScreen.findViewById(R.id.recyclerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        // The picture Intent is taken from the list activity's own shadow, as that activity
        // started it.
        Intent picture = Shadows.shadowOf(listScreen).getNextStartedActivity();
        assertEquals(CloudCodeRemoteTouchImageViewActivity.class.getName(), picture.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so isFinishing reflects how
        // it handled the Intent.
        return Robolectric.buildActivity(CloudCodeRemoteTouchImageViewActivity.class, picture).setup().get();
    }

    @Test
    public void nextOnThePictureSheetStartsLearningThatRemote() throws Exception {
        CloudCodeRemoteTouchImageViewActivity screen = openFoundPicture();
        assertFalse(screen.isFinishing());

        View image = UiTestSupport.find(screen.getWindow().getDecorView(), SingleTouchImageView.class);
        // performLongClick returns true only when a listener handled the press, which here is what
        // opens the sheet.
        assertTrue(image.performLongClick());
        ShadowLooper.idleMainLooper();
        View next = ShadowDialog.getLatestDialog().findViewById(R.id.button_next);
        assertNotNull(next);
        next.performClick();

        // Robolectric records the study Intent on the picture screen's shadow, because that screen
        // is the one that started it.
        Intent study = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(AddStudyDeviceQuickGuildFragment.class.getName(), study.getStringExtra("extra_className"));
        assertEquals(SuperiCLICKEditStudyCodeModeFragment.class.getName(), study.getStringExtra("Intents:extra_redirect"));
        // The -1 default makes a missing extra fail the check.
        assertEquals(StudyCodeModePanelFragment.STUDY_TYPE_SECOND, study.getIntExtra("extra_study_type", -1));
        // device_name comes from the record's model, RM-1, not from its title.
        assertEquals("RM-1", new JSONObject(study.getStringExtra("Intents:extra_json_query")).getString("device_name"));
        // the remote being learnt is the picture's record
        BrandRecord learnt = StudyController.getInstance().currentDevice;
        assertEquals("Sony", learnt.brand);
        assertEquals("RM-1", learnt.deviceName);
        // setUp stored protocol_type as the int 3; the learnt record holds it as the string "3".
        assertEquals("3", learnt.protocolType);
        // Starting the study flow also finishes the picture screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Job 28 from where a user starts: the home's action-bar button opens the photo capture for the user's remote; a
     * picture from the gallery is sent to the cloud, whose matches (the stored remote pictures that look like it) are
     * listed; a tap opens the chosen remote's picture page with its record.
     */
    @Test
    public void aPhotoFromTheHomeListsTheCloudsMatchesAndOpensTheChosenRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Signs in with one remote, so the home screen has a user and a device.
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            hosts.cloud.putFile("/files/tv.png", png(Color.RED));
            hosts.cloud.putFile("/files/fan.png", png(Color.BLUE));
            hosts.cloud.state().insert("cloudcode.capture", null, new JSONObject().put("title", "TV remote").put("code_id", "c1")
                    .put("image_url", hosts.cloud.baseUrl() + "/files/tv.png"));
            hosts.cloud.state().insert("cloudcode.capture", null, new JSONObject().put("title", "Fan remote").put("code_id", "c2")
                    .put("image_url", hosts.cloud.baseUrl() + "/files/fan.png"));
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            Uri photo = Uri.parse("content://media/photo/1");
            // Registers red PNG bytes under the content Uri, so reading the picked photo returns
            // them.
            Shadows.shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(Color.RED)));

            // The action-bar item with android.R.id.home is selected directly on the home
            // activity.
            IclickUser.openHome(app).onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            ActivityController<CloudCodeRemoteCaptureActivity> capture = Robolectric.buildActivity(CloudCodeRemoteCaptureActivity.class,
                    Shadows.shadowOf(app).getNextStartedActivity()).setup();
            capture.get().showScanQrcodeFragment(); // what the camera's first frame does
            ShadowLooper.idleMainLooper();
            Fragment page = capture.get().getSupportFragmentManager().getFragments().get(0);
            assertTrue(page instanceof RemoterCaptureModeFragment);
            // select_image starts a gallery pick for a result; the pick Intent is taken next.
            page.getView().findViewById(R.id.select_image).performClick();
            ShadowActivity.IntentForResult pick = Shadows.shadowOf(capture.get()).getNextStartedActivityForResult();
            // Mirrors a real return from another activity: the capture screen is paused while the
            // result arrives and resumed afterwards.
            capture.pause();
            Shadows.shadowOf(capture.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
            capture.resume();

            // A one-element array, because the lambda can only capture effectively final locals.
            Intent[] result = new Intent[1];
            IclickUser.waitFor(() -> {
                Intent next = Shadows.shadowOf(app).getNextStartedActivity(); // past the gallery's pick
                // Intents without extra_className are skipped, and the first one that has it is
                // kept.
                result[0] = next != null && next.hasExtra("extra_className") ? next : result[0];
                return result[0] != null;
            });
            assertNotNull(result[0]);
            assertEquals(iCLICKRemoteMatchResultFragment.class.getName(), result[0].getStringExtra("extra_className"));
            FragmentHostActivity matches = Robolectric.buildActivity(FragmentHostActivity.class, result[0]).setup().get();
            View row = Hub.firstRow(matches);
            RecyclerView rows = matches.findViewById(R.id.recyclerView);
            // One row only: the red TV picture, not the blue fan picture.
            assertEquals(1, rows.getAdapter().getItemCount());
            assertEquals("TV remote", ((TextView) row.findViewById(R.id.title)).getText().toString());
            CachedAspectRatioImageView picture = row.findViewById(R.id.icon);
            // The row's picture must be cached before the tap.
            IclickUser.waitFor(picture::isCached);
            row.performClick();

            Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
            assertNotNull(opened);
            CloudCodeRemoteTouchImageViewActivity remotePage = Robolectric.buildActivity(CloudCodeRemoteTouchImageViewActivity.class, opened).setup().get();
            // resolveActivity confirms that the package manager resolves the opened Intent to the
            // picture activity.
            assertEquals(CloudCodeRemoteTouchImageViewActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
            // c1 is the TV record's code_id, so the page received the chosen remote.
            assertEquals("c1", new JSONObject(remotePage.getIntent().getStringExtra("CloudCodeDevice:extra_json_query")).getString("code_id"));
            assertFalse(remotePage.isFinishing());
        }
    }

    /**
     * Returns an 8x8 PNG filled with one colour. PNG is lossless, so the quality argument has no
     * effect.
     */
    private static byte[] png(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void menuNextAsksASignedOutUserToLogIn() {
        CloudCodeRemoteTouchImageViewActivity screen = openFoundPicture();
        // No one is signed in in this test, since only AddressInfo was set up.
        screen.onOptionsItemSelected(new RoboMenuItem(R.string.button_next));
        Intent login = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginFragment.className, login.getStringExtra("extra_className"));
        // Asking for login leaves the picture screen open.
        assertFalse(screen.isFinishing());
    }
}
