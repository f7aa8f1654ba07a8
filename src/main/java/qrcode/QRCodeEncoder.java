/*
 * Turns one text into a QR code bitmap with ZXing. encode() builds the bit matrix with UTF-8 and
 * the set margin, then paints each module black or white into an ARGB_8888 bitmap. start() runs
 * encode() on a new thread and passes the result, possibly null, to the listener on that same
 * thread, so the listener must move to the main thread before touching views. Call setSize and
 * setOnQRCodeListener before start().
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a text as a QR code bitmap on a worker thread and hands it to the listener (null when the
 * text cannot be encoded).
 */
public class QRCodeEncoder {
    public interface OnQRCodeListener {
        void onQRCodeGenerated(Bitmap bitmap);
    }

    private final String content;
    private int width = 256;
    private int height = 256;
    private int margin = 1;
    private OnQRCodeListener listener;

    public QRCodeEncoder(String content) {
        this.content = content;
    }

    public void setSize(int width, int height, int margin) {
        this.width = width;
        this.height = height;
        this.margin = margin;
    }

    public void setOnQRCodeListener(OnQRCodeListener listener) {
        this.listener = listener;
    }

    /** The code as a black-on-white bitmap of the set size, or null. */
    public Bitmap encode() {
        // Null or empty text gives null without calling the writer.
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Sizes are read back from the matrix because it can differ from the requested one.
            // The default 256 by 256 needs 65,536 pixels.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // The index is row-major: pixel (3, 2) in a 256-wide matrix lands at 2*256+3 =
                    // 515.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public void start() {
        new Thread(() -> {
            Bitmap bitmap = encode();
            if (listener != null) {
                listener.onQRCodeGenerated(bitmap);
            }
        }, "QRCodeEncoder").start();
    }
}
