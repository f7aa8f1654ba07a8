/*
 * Checks the QR reader on camera-style input. ZXing's QRCodeWriter encodes a label into a module
 * matrix. frame paints that matrix as ARGB pixels and wraps it in GrayscaleLuminanceSource and
 * HybridBinarizer, as camera frames are. QrCodeReader must return the exact label text, and must
 * throw NotFoundException for a blank frame.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;

import app.camera.preview.GrayscaleLuminanceSource;
import app.qrcode.reader.QrCodeReader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

/** A device label's QR code, as the camera hands it over (ARGB pixels), decodes to its text; a blank frame has none. */
public class LabelQrDecodeTest {
    /**
     * Every set module becomes opaque black (0xFF000000) and every unset one opaque white. The
     * pixels go row by row into one int array of width times height.
     */
    private static BinaryBitmap frame(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new GrayscaleLuminanceSource(w, h, pixels)));
    }

    @Test
    public void labelTextIsReadBack() throws Exception {
        String label = "{\"mac\":\"ACCF23112233\",\"device_type\":\"1\"}";
        // A 240 by 240 size gives the writer room for the code and its quiet zone, so the reader
        // can locate it.
        BitMatrix matrix = new QRCodeWriter().encode(label, BarcodeFormat.QR_CODE, 240, 240);
        assertEquals(label, new QrCodeReader().decode(frame(matrix)).getText());
    }

    /**
     * A new BitMatrix has no set modules, so the 120 by 120 frame is all white and contains no
     * finder patterns.
     */
    @Test(expected = NotFoundException.class)
    public void blankFrameHasNoCode() throws Exception {
        new QrCodeReader().decode(frame(new BitMatrix(120, 120)));
    }
}
