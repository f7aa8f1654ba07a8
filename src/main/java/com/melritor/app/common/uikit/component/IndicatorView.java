/*
 * Draws a row of page dots for a pager. The dot at the current index is drawn opaque white and the
 * others half-transparent white. The count is clamped at zero and changes the measured size; the
 * index only triggers a redraw.
 */
package com.melritor.app.common.uikit.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Page dots: total dots in a row, the one at index filled. */
public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int total;
    private int index;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotal(int total) {
        // A negative count is treated as zero. The size depends on the count, so layout is
        // requested as well as a redraw.
        this.total = Math.max(0, total);
        requestLayout();
        invalidate();
    }

    public void setIndex(int index) {
        // The index is not bounds-checked. An index outside 0 to total-1 fills no dot.
        this.index = index;
        invalidate();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Radius of 4 dp, converted to pixels with the display density.
     */
    private float dotRadius() {
        return 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float r = dotRadius();
        // Each dot takes a square slot 4r wide. For 5 dots at density 2, r is 8, giving a width of
        // 160 and a height of 32.
        int width = (int) (total * r * 4);
        int height = (int) (r * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = dotRadius();
        // Centers the row, and each slot's center is 2r in. With a width of 200 and the same 5
        // dots: (200 - 160) / 2 + 16 = 36 for the first center, then one every 32 pixels.
        float start = (getWidth() - total * r * 4) / 2f + r * 2;
        for (int i = 0; i < total; i++) {
            paint.setColor(i == index ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(start + i * r * 4, getHeight() / 2f, r, paint);
        }
    }
}
