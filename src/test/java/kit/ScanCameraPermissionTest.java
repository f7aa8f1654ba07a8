/*
 * Opens the factory tools screen through FragmentHostActivity, presses its scan button without
 * CAMERA, and checks the request, the rationale text and what a denial leads to. The rationale is
 * found among the root views held by Robolectric's window manager, not inside the activity's own
 * layout. After the denial is fed back, no activity may start and the latest dialog's title must
 * be the camera-needed string.
 */
package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.product.FactoryToolsFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/**
 * The QR scan button without the camera permission: the system is asked for CAMERA first, while the
 * permission's rationale lies over the screen; a refusal opens no scan screen and says the camera is needed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScanCameraPermissionTest {

    @Test
    public void refusedCameraOpensNoScanScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // start only queues the intent, which is popped to build the host activity.
        FactoryToolsFragment.start(app);
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        host.findViewById(R.id.scan_button).performClick();
        // The looper is paused, so idling is needed for the click's posted work to run.
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Popping this entry keeps it from being mistaken for a scan screen by the later null
        // check.
        shadowOf(host).getNextStartedActivity(); // the system's permission screen
        TextView rationale = null;
        // Every window root is searched and the first match is kept.
        for (android.view.View v : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            rationale = rationale != null ? rationale : v.findViewById(R.id.permission_rational);
        }
        assertEquals(app.getString(R.string.okpermission_camera_rationale), rationale.getText().toString());

        // The denial is returned with the same request code and permissions so the screen matches
        // it to its own request.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(host).getNextStartedActivity());
        // alertTitle is the AppCompat dialog's title view, read from the most recent dialog.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.need_camera_permission), title.getText().toString());
    }
}
