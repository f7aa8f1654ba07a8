package scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the scanner's viewfinder views (drawn over the camera preview): keeps the possible result
 * points the decoder reports and the result bitmap once one is shown; subclasses draw them.
 */
public abstract class CommandResultEvent extends View {
    protected Bitmap resultBitmap;
    protected List<ResultPoint> possibleResultPoints = new ArrayList<>(5);
    protected List<ResultPoint> lastPossibleResultPoints;

    public CommandResultEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to the live viewfinder (no result bitmap). */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /** Shows a decoded barcode over the viewfinder. */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
            if (points.size() > 20) {
                points.subList(0, points.size() - 10).clear();
            }
        }
    }
}
