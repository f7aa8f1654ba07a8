/*
 * Robolectric tests in paused looper mode that drive the wallpaper gallery against local hosts
 * started by StandIns, checking both the on-screen list and the cloud's table. Each test opens
 * StandIns in try-with-resources, so the hosts close even when an assertion fails. The two
 * background and rotation tests share galleryUploadingAPicture, which sends the AsyncTask started
 * by picking a picture into a PausedExecutorService. Each test can then choose when that upload
 * runs: after the activity has stopped, or from a second thread while the cloud holds its answers
 * and the screen is recreated.
 */
package com.jalrolor.app.smartlink.ui.fragment.wallpaper;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIns;

/**
 * The idle-screen wallpaper gallery (Me › wallpapers): it lists the account's pictures from the cloud; a tapped one is deleted
 * after the confirm; a picture picked with "upload" is stored at the cloud and listed, also when the upload ends while the
 * app is in the background, and uploaded once when the screen turns during the upload.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WallpaperMainFragmentTest {

    @Test
    public void listsTheWallpapersAndDeletesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            String uid = loginWith(app, hosts);
            // Both rows are stored under the logged-in uid before the gallery opens, so the first
            // load finds exactly these two.
            hosts.cloud.state().insert("user.gallery.wallpaper", uid, new JSONObject().put("home_id", 7).put("path", hosts.cloud.baseUrl() + "/files/a.png"));
            hosts.cloud.state().insert("user.gallery.wallpaper", uid, new JSONObject().put("home_id", 7).put("path", hosts.cloud.baseUrl() + "/files/b.png"));
            Bundle args = new Bundle();
            // extra_className selects the fragment that FragmentHostActivity hosts.
            args.putString("extra_className", WallpaperMainFragment.class.getName());
            FragmentHostActivity gallery = open(app, args);
            RecyclerView cards = gallery.findViewById(R.id.cards_recycler_view);
            // The list arrives asynchronously, so this idles until the adapter is set and holds
            // both rows, rather than checking right after open.
            idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
            assertEquals(2, cards.getAdapter().getItemCount());

            // A measure and layout pass makes the RecyclerView create its child views; without it
            // getChildAt(0) would have nothing to click.
            cards.measure(0, 0);
            cards.layout(0, 0, 1000, 2000);
            cards.getChildAt(0).performClick();
            // Idling runs the click handler, so the confirm dialog exists before getLatestDialog
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The row leaves the adapter only after the delete's reply, so the test waits for 1
            // and then checks that the cloud also kept 1 of its 2 rows.
            idleUntil(() -> cards.getAdapter().getItemCount() == 1);
            assertEquals(1, cards.getAdapter().getItemCount());
            assertEquals(1, hosts.cloud.state().table("user.gallery.wallpaper").size());
        }
    }

    @Test
    public void uploadedPictureIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Reaches the gallery the way a user does: sign in, home, settings tab, then the
            // hae_upload entry, which starts the gallery activity.
            com.jalrolor.app.smartlink.iclick.IclickUser.signIn(app, hosts);
            android.app.Activity page = com.jalrolor.app.smartlink.iclick.IclickUser.openHome(app);
            page.findViewById(R.id.tab_setting).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            page.findViewById(R.id.hae_upload).performClick();
            FragmentHostActivity gallery = com.jalrolor.app.smartlink.iclick.IclickUser.openNext(app, FragmentHostActivity.class);
            // Opens the option whose title is R.string.upload_image, then idles so the picker
            // request is issued.
            shadowOf(gallery).clickMenuItem(R.string.upload_image);
            shadowOf(Looper.getMainLooper()).idle();
            com.jalrolor.app.smartlink.iclick.themefavor.SettingsTabTest.pickFromGallery(gallery);

            RecyclerView cards = gallery.findViewById(R.id.cards_recycler_view);
            idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 1);
            assertEquals(1, cards.getAdapter().getItemCount());
            // Fetching the stored path and getting HTTP 200 shows the file reached the file host,
            // not just that a row was written.
            String path = hosts.cloud.state().table("user.gallery.wallpaper").get(0).getString("path");
            assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(path).openConnection()).getResponseCode());
        }
    }

    @Test
    public void anUploadEndingWhileTheAppIsInTheBackgroundIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Holds every task submitted to it until runAll is called, so the upload waits here.
            PausedExecutorService upload = new PausedExecutorService();
            ActivityController<FragmentHostActivity> gallery = galleryUploadingAPicture(app, hosts, upload);
            // State is saved and the activity stopped before the upload runs, so its result
            // arrives after onSaveInstanceState.
            gallery.pause().saveInstanceState(new Bundle()).stop(); // the user went to the home screen
            // runAll executes the held upload on the test thread.
            upload.runAll();
            RecyclerView cards = gallery.get().findViewById(R.id.cards_recycler_view);
            idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 1);
            assertEquals(1, hosts.cloud.state().table("user.gallery.wallpaper").size());
            // No child fragment tagged with WallpaperMainFragment's name may have been added to
            // the content fragment when the result arrived in the background.
            assertNull(gallery.get().getContentFragment().getChildFragmentManager().findFragmentByTag(WallpaperMainFragment.class.getName()));
        }
    }

    @Test
    public void aScreenTurnedDuringTheUploadUploadsThePictureOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            PausedExecutorService upload = new PausedExecutorService();
            ActivityController<FragmentHostActivity> gallery = galleryUploadingAPicture(app, hosts, upload);
            hosts.cloud.holdAnswers(); // a slow link: the picture reaches the cloud, the answer is not back yet
            // runAll goes on its own thread because the upload waits for held answers; on the test
            // thread it would block here.
            Thread sending = new Thread(upload::runAll);
            sending.start();
            // Polls for up to 250 × 20 ms = 5 s until the picture row appears, that is, until the
            // request has reached the cloud.
            for (int i = 0; i < 250 && hosts.cloud.state().table("user.photo").isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals(1, hosts.cloud.state().table("user.photo").size());
            // Any upload the recreated activity starts lands in the same paused executor, so it
            // can be run and counted below; the override is cleared right after so later
            // AsyncTasks run normally.
            ShadowPausedAsyncTask.overrideExecutor(upload); // an upload the turned screen starts runs there too
            gallery.recreate(); // the phone turned
            ShadowPausedAsyncTask.overrideExecutor(null);
            // Releasing the answers lets the first upload finish, and join waits for its thread to
            // end.
            hosts.cloud.releaseAnswers();
            sending.join();
            // Runs any upload queued by the recreated screen; user.photo still holding 1 row shows
            // that nothing was sent twice.
            upload.runAll();
            // only the upload is checked: its result goes to the listener that the screen before the turn set
            assertEquals(1, hosts.cloud.state().table("user.photo").size());
        }
    }

    /** Settings tab -> wallpapers -> "upload" with a picture picked; the upload held in {@code upload} until the test runs it. */
    private static ActivityController<FragmentHostActivity> galleryUploadingAPicture(Application app, StandIns hosts,
            PausedExecutorService upload) throws Exception {
        com.jalrolor.app.smartlink.iclick.IclickUser.signIn(app, hosts);
        android.app.Activity page = com.jalrolor.app.smartlink.iclick.IclickUser.openHome(app);
        page.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.hae_upload).performClick();
        ActivityController<FragmentHostActivity> gallery =
                Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(gallery.get()).clickMenuItem(R.string.upload_image);
        shadowOf(Looper.getMainLooper()).idle();
        // The override covers only pickFromGallery, so only the upload it starts is held; it is
        // reset to null right after.
        ShadowPausedAsyncTask.overrideExecutor(upload);
        com.jalrolor.app.smartlink.iclick.themefavor.SettingsTabTest.pickFromGallery(gallery.get());
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(upload.hasQueuedTasks()); // the dialog shows, its upload not yet run
        return gallery;
    }
}
