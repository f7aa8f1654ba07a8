package kit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import com.melritor.app.okpermission.PermissionRequest;


/**
 * A runtime permission request with its rationale: the system is asked for CAMERA; a refusal
 * reaches onDenied with the refused permission, and nothing is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Test
    public void refusedCameraReachesOnDenied() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        askForCamera(activity, heard);

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(Manifest.permission.CAMERA), heard);
    }

    @Test
    public void interruptedRequestGrantsNothing() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        askForCamera(activity, heard);

        // An interrupted request comes back with empty arrays.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(Manifest.permission.CAMERA), heard);
    }

    /** The app's request for CAMERA with its rationale; what the callbacks hear goes to heard. */
    private static void askForCamera(AppCompatActivity activity, List<String> heard) {
        new PermissionRequest().with(activity)
                .onGranted(() -> heard.add("granted"))
                .onDenied(denied -> heard.addAll(denied))
                .request(Manifest.permission.CAMERA, "Camera", "To scan the QR code of a device");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
