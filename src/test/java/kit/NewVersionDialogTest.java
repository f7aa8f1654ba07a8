package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.melritor.app.kit.R;
import com.melritor.app.kit.update.FindNewVersionDialogActivity;
import com.melritor.app.kit.update.UpdateService;
import app.util.UpdateInfoBase;
import event.DeviceChangeEvent;
import standin.StandIns;

/**
 * The app's update check: with a newer release on the update host, the update service opens the
 * new-version dialog; "Cancel" only closes it, "Update" hands the new version on for the update.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewVersionDialogTest {
    private final List<DeviceChangeEvent> heard = new ArrayList<>();

    @Subscribe
    public void onEvent(DeviceChangeEvent event) {
        if (event.eventId == R.id.app_new_version_update_event) {
            heard.add(event);
        }
    }

    private AlertDialog openDialog(Intent intent) {
        FindNewVersionDialogActivity activity = Robolectric.buildActivity(FindNewVersionDialogActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog's button that shows the text. */
    private static Button button(AlertDialog dialog, String text) {
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (text.equals(dialog.getButton(which).getText().toString())) {
                return dialog.getButton(which);
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void newerReleaseOpensTheDialogAndOnlyUpdateHandsItOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            hosts.cloud.publishRelease(app.getPackageName(), installed + 1, "fixes", new byte[]{1, 2, 3});
            Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
            for (long end = System.currentTimeMillis() + 5000; UpdateService.running && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(app.getPackageName() + ".ACTION_FIND_NEW_VERSION_DIALOG", intent.getAction());

            EventBus.getDefault().register(this);
            button(openDialog(intent), app.getString(android.R.string.cancel)).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(heard.isEmpty());

            AlertDialog dialog = openDialog(intent);
            button(dialog, app.getString(R.string.menu_update)).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
            assertEquals(1, heard.size());
            assertEquals(installed + 1, ((UpdateInfoBase) heard.get(0).data).versionCode);
        }
    }
}
