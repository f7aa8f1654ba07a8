/*
 * Shows a device code in the QR dialog and checks the image, the text below it, copying on tap,
 * closing on the button, and that the code survives recreation. Both tests host the dialog in a
 * plain FragmentActivity and idle the paused main looper after each step that posts work.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalrolor.app.smartlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** Showing a device code as a QR image: the code is drawn and written below it, a tap on the text copies it, the button closes. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QRCodeShowDialogFragmentTest {

    @Test
    public void codeIsDrawnShownAndCopied() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The code passed to create is the one value later checked in the text, the clipboard and
        // the restored dialog.
        QRCodeShowDialogFragment dialog = QRCodeShowDialogFragment.create("ACCF23AABBCC");
        dialog.show(activity.getSupportFragmentManager(), "qr");
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();
        ImageView image = view.findViewById(R.id.bond_band_qrcode);
        // The image may still have no drawable after the first idle, so poll up to 100 × 20 ms,
        // about 2 s, idling each time.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The title view is hidden; only the image and the code below it are shown.
        assertEquals(View.GONE, view.findViewById(R.id.title_content).getVisibility());
        TextView bottom = view.findViewById(R.id.bottom_content);
        assertEquals("ACCF23AABBCC", bottom.getText().toString());

        // A tap on the code text puts that same text on the clipboard as the first item of the
        // primary clip.
        bottom.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ACCF23AABBCC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The center button dismisses the dialog; once the looper is idled, the fragment is no
        // longer added.
        view.findViewById(R.id.center_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void theCodeStaysWhenTheScreenTurns() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        QRCodeShowDialogFragment.create("ACCF23AABBCC").show(screen.get().getSupportFragmentManager(), "qr");
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the activity destroys the fragment. The one found again by tag "qr" is a new
        // instance rebuilt from saved state, so it must still show the same code.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        QRCodeShowDialogFragment again = (QRCodeShowDialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("qr");
        assertEquals("ACCF23AABBCC", ((TextView) again.getView().findViewById(R.id.bottom_content)).getText().toString());
    }
}
