/*
 * Both tests open the preview the way a screen would: launch starts a placeholder fragment host,
 * calls launchPreview on it and builds the preview activity from the recorded intent. The first
 * writes a 40x30 PNG into the cache directory and checks that the zoomable image view's drawable
 * has those sizes while the screen stays open. The second passes a path with no file behind it and
 * expects the screen to finish with a toast naming that path.
 */
package kit;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.SupportDownloadSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.EmptyFragment;


/**
 * The zoomable image preview: launchPreview opens the preview screen for a picture file, which
 * shows it (decoded under native graphics, as the start runs); a file that is not there closes the screen with the failure text.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    /** A screen (here a fragment host) opens the preview the way the app's screens do. */
    private Intent launch(String uri) {
        // A placeholder fragment is enough here; only an Activity is needed for launchPreview to
        // start from.
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", EmptyFragment.PlaceholderFragment.class.getName());
        FragmentHostActivity screen = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        SupportDownloadSingleTouchImageViewActivity.launchPreview(screen, uri, null, null, null);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The preview is started by an action made from the package name, so the action is checked
        // first.
        assertEquals(app.getPackageName() + ".intent.action.ViewUrlImage", started.getAction());
        // setClass gives the intent an explicit component so buildActivity can create the preview
        // from it; the action and extras stay as they were.
        return started.setClass(app, SupportDownloadSingleTouchImageViewActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics: the picture file is decoded for real
    public void pictureFileIsShown() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "guide.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect; the file only has to
            // hold a 40x30 image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SupportDownloadSingleTouchImageViewActivity preview =
                Robolectric.buildActivity(SupportDownloadSingleTouchImageViewActivity.class, launch(picture.getAbsolutePath())).setup().get();
        // Runs the tasks the preview posted during setup, so the image is in place before the
        // drawable is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.ImageView image = UiTestSupport.find(preview.getWindow().getDecorView(), com.melritor.app.kit.widget.SingleTouchImageView.class);
        assertNotNull(image.getDrawable());
        // Intrinsic width and height equal the bitmap's 40 and 30, showing that the image came
        // from the written file.
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        assertEquals(30, image.getDrawable().getIntrinsicHeight());
        assertTrue(!preview.isFinishing());
    }

    @Test
    public void missingFileClosesWithTheReason() {
        SupportDownloadSingleTouchImageViewActivity preview =
                Robolectric.buildActivity(SupportDownloadSingleTouchImageViewActivity.class, launch("/no/such/picture.png")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(preview.isFinishing());
        // The failure text is "unresolved uri " followed by the path exactly as it was passed to
        // launchPreview.
        assertEquals("unresolved uri /no/such/picture.png", ShadowToast.getTextOfLatestToast());
    }
}
