package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.melritor.app.kit.R;
import com.melritor.app.kit.update.DownloadActivity;

/**
 * The download page of an update (a QADKActionbarActivity): the system's large font is held at
 * 1.2, the title extra is shown, the URL appears as text and as a QR code; a page opened without
 * a URL closes at once.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadPageTest {

    @Test
    @Config(fontScale = 1.5f)
    public void urlIsShownAsTextAndQrCodeUnderACappedFontScale() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                .putExtra("extra_url", "http://127.0.0.1/app.apk").putExtra("Intents:extra_title", "Download");
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        assertEquals(1.2f, activity.getResources().getConfiguration().fontScale, 0.001f);
        assertEquals("Download", activity.getTitle().toString());
        assertEquals("http://127.0.0.1/app.apk", ((TextView) activity.findViewById(R.id.textview)).getText().toString());

        ImageView qr = activity.findViewById(R.id.qrImage);
        for (long end = System.currentTimeMillis() + 5000; !(qr.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
    }

    @Test
    public void pageWithoutUrlCloses() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
