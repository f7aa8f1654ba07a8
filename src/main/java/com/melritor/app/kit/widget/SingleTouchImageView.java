/*
 * Two-finger pinches, one-finger drags and double taps all edit one Matrix, which applyMatrix sets
 * as the view's animation matrix before redrawing. The scale field mirrors the zoom that matrix
 * holds, and it is clamped to the range 1 to MAX_SCALE. onTouchEvent hands every event to both
 * detectors.
 */
package com.melritor.app.kit.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that zooms with two fingers (1x to 5x), pans with one finger while zoomed and
 * toggles 1x/2.5x on a double tap.
 */
public class SingleTouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 5f;
    private final Matrix matrix = new Matrix();
    /**
     * Running product of all applied zoom factors; zoomBy keeps it in range and resetZoom puts it
     * back to 1 along with the matrix.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public SingleTouchImageView(Context context) {
        this(context, null);
    }

    public SingleTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x a drag is consumed but moves nothing. dx and dy are the old position minus
                // the new one, so they are negated to make the image follow the finger.
                if (scale > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From any zoom above 1x, a double tap goes straight back to 1x. From 1x it zooms
                // 2.5 times around the tapped point.
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2.5f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public float getCurrentScale() {
        return scale;
    }

    public void resetZoom() {
        scale = 1f;
        matrix.reset();
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The factor is recomputed so the matrix grows only as far as the clamp allows. For
        // example, scale 4 with a pinch factor of 1.5 gives a target of min(5, 6) = 5, so the
        // matrix is scaled by 1.25.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        // At 1x the matrix is reset instead of scaled, which also drops any pan offset. The exact
        // comparison holds because the clamp returns the literal 1f.
        if (scale == 1f) {
            matrix.reset();
        } else {
            matrix.postScale(factor, factor, focusX, focusY);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        setAnimationMatrix(matrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the whole gesture coming to this view, so the detectors see every
        // event of it.
        return true;
    }
}
