/*
 * Draws over its image a ring of three coloured 105-degree segments, green, orange and red
 * clockwise, leaving a 45-degree gap centred straight down. The segments are filled pie wedges
 * whose middle is then erased by a cleared circle.
 */
package com.jalrolor.app.smartlink.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class AqiRingImageView extends AppCompatImageView {
    /**
     * Truncates toward zero: 6 dp at density 2.75 gives 16 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density);
    }

    public AqiRingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Skips drawing until the view has a size.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        RectF bounds = new RectF(0.0F, 0.0F, viewWidth, viewHeight);
        // Draws into an offscreen layer, so the CLEAR circle only erases the wedges and
        // not what lies below.
        int saveCount = canvas.saveLayerAlpha(bounds, 255, Canvas.ALL_SAVE_FLAG);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int borderSize = dpToPx(getContext(), 6.0F);
        paint.setStrokeWidth(borderSize);
        paint.setColor(Color.parseColor("#22FF08"));
        // Angles run clockwise from the 3 o'clock direction, so the three arcs cover 112.5 to
        // 427.5 degrees and leave 67.5 to 112.5 empty.
        canvas.drawArc(bounds, 112.5F, 105.0F, true, paint);
        paint.setColor(Color.parseColor("#FD8E0A"));
        canvas.drawArc(bounds, 217.5F, 105.0F, true, paint);
        paint.setColor(Color.parseColor("#FB0006"));
        canvas.drawArc(bounds, 322.5F, 105.0F, true, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Erases the middle of the wedges, leaving a band borderSize wide; the centre and the
        // radius are both taken from the width.
        canvas.drawCircle(1.0F * viewWidth / 2, 1.0F * viewWidth / 2, viewWidth / 2 - borderSize, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
