/*
 * Image view that draws an extra pointer drawable beneath its own image, rotated by an angle
 * derived from the pointer fields. onDraw sizes the drawable to the whole view once, then
 * drawPointer rotates the canvas, draws the drawable and restores the canvas, and only after that
 * is the normal image drawn. Each setter redraws only when its value actually changes.
 */
package com.jalrolor.app.smartlink.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import annotation.PointerBinding;

public class RotateImageViewWidget extends AppCompatImageView {

    private int pointerValue;
    private int pointerStartValue;
    private int pointerMaxValue;
    private int pointerDirection;

    private Drawable pointerDrawable;
    private Rect pointerBounds;


    @PointerBinding
    public int getPointerStartValue() {
        return this.pointerStartValue;
    }


    @PointerBinding
    public void setPointerStartValue(int startValue) {
        if (this.pointerStartValue != startValue) {
            int value = startValue;
            // The start value is clamped to the max current at this moment, so set the max first;
            // a smaller max set later does not re-clamp it.
            if (startValue > this.pointerMaxValue)
                value = this.pointerMaxValue;
            this.pointerStartValue = value;
            invalidate();
        }
    }

    protected int computeRotation() {
        // Scales pointerValue/pointerMaxValue onto pointerStartValue and rounds half up: value 30,
        // max 120 and start 270 give 0.25 * 270 = 67.5, plus 0.5 = 68 after the int cast.
        return (int) (0.5 + pointerValue * 1.0 / pointerMaxValue * pointerStartValue);
    }

    protected void drawPointer(Canvas canvas) {
        // save/restore keeps the rotation from carrying over into super.onDraw.
        canvas.save();
        int rotation = computeRotation();
        // Direction 0 rotates by the positive angle and any other value by the negative one; the
        // pivot is half the height on both axes.
        if (pointerDirection == 0) {
            canvas.rotate(rotation, getHeight() / 2, getHeight() / 2);
        } else {
            canvas.rotate(-rotation, getHeight() / 2, getHeight() / 2);
        }
        pointerDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are taken from the size at the first draw with a drawable, and they are not
        // updated if the view is later resized.
        if (pointerBounds == null && pointerDrawable != null) {
            this.pointerBounds = new Rect(0, 0, getWidth(), getHeight());
            this.pointerDrawable.setBounds(this.pointerBounds);
        }
        if (pointerDrawable != null)
            drawPointer(canvas);
        // The image is drawn after the pointer, so it sits on top of it.
        super.onDraw(canvas);
    }

    public void setPointerMaxValue(int maxValue) {
        if (this.pointerMaxValue != maxValue) {
            this.pointerMaxValue = maxValue;
            invalidate();
        }
    }

    public void setPointerDirection(int direction) {
        if (this.pointerDirection != direction) {
            this.pointerDirection = direction;
            invalidate();
        }
    }

    protected RotateImageViewWidget() {
        super(null);
    }

    public RotateImageViewWidget(Context context) {
        super(context);
    }

    public RotateImageViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
