package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.melritor.app.kit.R;
import com.melritor.app.kit.update.UpdateActivity;
import standin.StandIns;

/**
 * The app's self-update screen against the update host: with no release there, the check still
 * ends on the offer screen (release channel hidden); with a release, Update downloads its file and
 * hands it to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SelfUpdateTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static UpdateActivity open(Application app) throws InterruptedException {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, UpdateActivity.createIntent(app)).setup().get();
        View offer = activity.findViewById(R.id.find_new_version_layout);
        waitFor(() -> offer.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, offer.getVisibility());
        return activity;
    }

    @Test
    public void releaseIsDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            UpdateActivity none = open(app);
            assertEquals(View.GONE, none.findViewById(R.id.release_version_container).getVisibility());

            hosts.cloud.publishRelease(app.getPackageName(), 999, "fixes", new byte[]{1, 2, 3, 4});
            UpdateActivity activity = open(app);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.release_version_container).getVisibility());
            activity.findViewById(R.id.button_update).performClick();
            waitFor(() -> activity.findViewById(R.id.is_latest_layout).getVisibility() == View.VISIBLE);

            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(activity.findViewById(R.id.is_latest_layout).isShown());
        }
    }
}
