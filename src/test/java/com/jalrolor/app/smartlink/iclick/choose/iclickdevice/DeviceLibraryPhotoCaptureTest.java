package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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
 * Photo capture from the device library (#25): a brand that needs a photo opens the capture of the study (its iCLICK
 * photo page, with its skip button); once the library is left, the home's photo button opens the plain capture.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceLibraryPhotoCaptureTest {

    @Test
    public void theLibrarysBrandOpensTheStudyCaptureAndTheHomeThePlainOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("protocol_type", "2")
                    .put("device_name", "TV").put("short_name", "TV").put("filter", "brand"));
            hosts.cloud.state().insert("iclick.pinpai", null, new JSONObject().put("protocol_type", "2").put("brand", "Sony")
                    .put("brand_id", "b7").put("need_ai", true));
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            AppHomePageActivity home = IclickUser.openHome(app);
            home.findViewById(R.id.layout_usequickguild_managethirdpartdevice).performClick();
            ActivityController<FragmentHostActivity> library = Robolectric.buildActivity(FragmentHostActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup();
            library.get().findViewById(R.id.btn_smart_device1).performClick();
            FragmentHostActivity devices = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.tapFirstRow(devices); // the TV category: its brand list
            ShadowLooper.idleMainLooper();
            IclickUser.tapFirstRow(devices); // the brand that needs a photo

            assertTrue(capturePage(app) instanceof iCLICKRemoteImageCaptureModeFragment);

            library.pause().stop().destroy();
            home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
            assertTrue(capturePage(app) instanceof RemoterCaptureModeFragment);
        }
    }

    /** The capture screen the app started next, past its camera's first frame; its photo page, shown without a crash. */
    private static Fragment capturePage(Application app) throws InterruptedException {
        Intent[] open = new Intent[1];
        IclickUser.waitFor(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CloudCodeRemoteCaptureActivity.class.getName(), open[0].getComponent().getClassName());
        CloudCodeRemoteCaptureActivity capture = Robolectric.buildActivity(CloudCodeRemoteCaptureActivity.class, open[0]).setup().get();
        capture.showScanQrcodeFragment(); // what the camera's first frame does
        ShadowLooper.idleMainLooper();
        Fragment page = capture.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page.getView() != null && page.getView().isShown());
        return page;
    }
}
