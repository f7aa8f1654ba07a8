/*
 * Exercises the update flow against hosts started by StandIns: a release or debug build one
 * version code above the installed one is published, then UpdateService,
 * FindNewVersionDialogActivity and UpdateActivity are driven in turn, and their effects are read
 * from the started-activity queue and from views. The looper is paused and the update work
 * finishes asynchronously, so each step waits through waitFor, which sleeps and drains the main
 * looper. The third test points the configured cloud host at a local server that answers plain
 * text, to show that a release found earlier still opens the dialog.
 */
package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import java.util.function.BooleanSupplier;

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
import com.melritor.app.kit.update.UpdateActivity;
import com.melritor.app.kit.update.UpdateService;
import standin.StandIns;

/**
 * The app's update check: with a newer release on the update host, the update service opens the
 * new-version dialog; "Cancel" only closes it, "Update" opens the self-update screen, whose Update
 * downloads the release's file and hands it to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewVersionDialogTest {

    /**
     * Polls up to 200 times at 50 ms each, about ten seconds, and drains the paused main looper
     * after every sleep so posted callbacks run. The condition is tested before the first sleep,
     * so a condition that already holds returns at once.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // The assignment inside the loop condition keeps the last result, so the final assertion
        // reports whether the condition was ever met.
        for (int i = 0; i < 200 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", ok);
    }

    /**
     * Each call builds a fresh activity from the same intent, which lets one test open the dialog
     * twice. Idling lets the dialog shown during setup become the latest one.
     */
    private AlertDialog openDialog(Intent intent) {
        FindNewVersionDialogActivity activity = Robolectric.buildActivity(FindNewVersionDialogActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog's button that shows the text. */
    private static Button button(AlertDialog dialog, String text) {
        // Only the positive and negative slots are searched, and the match is on the shown text,
        // so the lookup follows the localized label and not which slot holds it.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (text.equals(dialog.getButton(which).getText().toString())) {
                return dialog.getButton(which);
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void newerReleaseOpensTheDialogAndUpdateDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Publishing installed plus one makes the host's build exactly one code newer; for
            // example, an installed code of 5 publishes 6.
            int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            hosts.cloud.publishRelease(app.getPackageName(), installed + 1, "fixes", new byte[]{1, 2, 3});
            // startCommand(0, 1) delivers one start with no flags and start id 1, and the result
            // arrives later, hence the wait.
            Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
            // A one-element array lets the lambda keep the intent it popped, because a lambda
            // cannot assign a local variable and a popped intent cannot be fetched again.
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
            Intent intent = started[0];
            assertEquals(app.getPackageName() + ".ACTION_FIND_NEW_VERSION_DIALOG", intent.getAction());

            // After Cancel, a null from the queue confirms that no activity was started.
            button(openDialog(intent), app.getString(android.R.string.cancel)).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(app).getNextStartedActivity());

            AlertDialog dialog = openDialog(intent);
            button(dialog, app.getString(R.string.menu_update)).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
            Intent update = shadowOf(app).getNextStartedActivity();
            assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());

            UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
            View release = screen.findViewById(R.id.release_version_container);
            // The release row becomes visible only after the screen has fetched the release from
            // the host.
            waitFor(() -> release.getVisibility() == View.VISIBLE);
            screen.findViewById(R.id.button_update).performClick();
            // The test treats the shown is-latest layout as the point after which the install
            // intent is queued.
            waitFor(() -> screen.findViewById(R.id.is_latest_layout).isShown());
            Intent install = shadowOf(app).getNextStartedActivity();
            // ACTION_VIEW with the APK MIME type is how the downloaded file is handed to the
            // system installer.
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }

    @Test
    public void aBetaAloneOnTheHostIsOfferedOnTheUpdateScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            hosts.cloud.publishDebug(app.getPackageName(), installed + 1, "beta", new byte[]{1, 2, 3});
            UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, UpdateActivity.createIntent(app)).setup().get();
            View beta = screen.findViewById(R.id.debug_version_container);
            waitFor(() -> beta.getVisibility() == View.VISIBLE);
            // With only a debug build published, the release row stays gone and the debug choice
            // is preselected.
            assertEquals(View.GONE, screen.findViewById(R.id.release_version_container).getVisibility());
            assertTrue(((RadioButton) screen.findViewById(R.id.debug_version_checkBox)).isChecked());
        }
    }

    @Test
    public void aNonJsonAnswerAfterAFoundReleaseStillLetsTheDialogOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            hosts.cloud.publishRelease(app.getPackageName(), installed + 1, "fixes", new byte[]{1, 2, 3});
            org.robolectric.android.controller.ServiceController<UpdateService> first = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
            waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
            // The first service is destroyed so that the second start builds a new one, which
            // reads the changed host setting.
            first.destroy();
            // at the next start the update host answers with a plain text page instead of JSON
            com.sun.net.httpserver.HttpServer busy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            // Port 0 lets the OS pick a free port, which is read back through getAddress. Every
            // path gets status 200 with a body that is not JSON.
            busy.createContext("/", ex -> {
                byte[] text = "Service busy".getBytes();
                ex.sendResponseHeaders(200, text.length);
                ex.getResponseBody().write(text);
                ex.close();
            });
            busy.start();
            try {
                // commit writes synchronously, so the new cloud_host is stored before the second
                // service starts.
                app.getSharedPreferences("develop_config", 0).edit().putString("cloud_host", "127.0.0.1:" + busy.getAddress().getPort()).commit();
                Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
                Intent[] started = new Intent[1];
                waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
                assertTrue(openDialog(started[0]).isShowing());
                // A new VersionChecker still sees a releaseInfo, which shows the earlier result
                // survives the failed fetch.
                assertNotNull("the found release stays cached", new app.update.VersionChecker(app).releaseInfo);
            } finally {
                // stop(0) in the finally block releases the port at once, even when an assertion
                // fails.
                busy.stop(0);
            }
        }
    }
}
