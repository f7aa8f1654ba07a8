/*
 * Round-trips a QR encoder: a URI is encoded into a 240-pixel bitmap under Robolectric's native
 * graphics, the pixels are read back through ZXing's reader and the decoded text is compared, then
 * empty text must give no bitmap at all.
 */
package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The QR code the share and device-info screens show: it reads back as the text it was made from; no text, no code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeEncoderTest {

    @Test
    public void codeReadsBackAsItsTextAndEmptyTextGivesNone() throws Exception {
        QRCodeEncoder encoder = new QRCodeEncoder("yzk://remote/device/share/abc123");
        encoder.setSize(240, 240, 1);
        Bitmap bitmap = encoder.encode();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The array is filled row by row with a stride equal to the width, the packed ARGB layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white, and MultiFormatReader tries each
        // format it knows until one decodes.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("yzk://remote/device/share/abc123", new MultiFormatReader().decode(binary).getText());

        assertNull(new QRCodeEncoder("").encode());
    }
}
