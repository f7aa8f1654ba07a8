/*
 * Runs the remote manager screen with the BLE service bound in-process. It then inspects three
 * things: the permission request the screen makes, the rationale view placed on a window, and the
 * dialog shown after every permission is refused.
 */
package kit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.service.iCLICKBluetoothLeService;
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKRemoteManageFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

/**
 * The BLE permission check of the iCLICK remote screens (Android 12+): opening the remote manager asks the
 * system for the nearby-device permissions with their rationale over the screen; a refusal says Bluetooth
 * permission is needed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BlePermissionTest {

    @Test
    public void openingTheRemoteManagerAsksForNearbyDevicesWithRationale() {
        Application app = RuntimeEnvironment.getApplication();
        iCLICKBluetoothLeService ble = Robolectric.buildService(iCLICKBluetoothLeService.class).create().get();
        // Registering the created service's binder with the shadow application lets the screen's
        // bindService reach this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, iCLICKBluetoothLeService.class), ble.onBind(null));
        iCLICKRemoteManageFragment.launch(app, null);
        // launch only starts an intent. Building the host from that intent runs the screen, and
        // idling the paused main looper runs the work the screen posted, including the permission
        // request.
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        List<String> permissions = Arrays.asList(asked.requestedPermissions);
        assertEquals(true, permissions.contains(Manifest.permission.BLUETOOTH_SCAN));
        assertEquals(true, permissions.contains(Manifest.permission.BLUETOOTH_CONNECT));
        TextView rationale = null;
        // The rationale sits in its own window, so the search goes through every window view the
        // shadow window manager holds and keeps the first match.
        for (android.view.View v : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            rationale = rationale != null ? rationale : v.findViewById(R.id.permission_rational);
        }
        assertEquals(app.getString(R.string.okpermission_bluetooth_nearby_rationale), rationale.getText().toString());

        // One denial is given per requested permission. They go back with the same request code,
        // so the screen handles them as the answer to its own request.
        int[] refused = new int[permissions.size()];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        ShadowLooper.idleMainLooper();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.need_bluetooth_permission), title.getText().toString());
    }
}
