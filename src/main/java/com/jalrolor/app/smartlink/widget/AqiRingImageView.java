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

/**
 * Ring made of three 105-degree coloured wedges. The wedges start at 112.5 degrees, so the three
 * of them together leave a 45-degree gap at the bottom.
 */
public class AqiRingImageView extends AppCompatImageView {
    public static int dpToPx(Context paramContext, float dpValue) {
        return (int) (dpValue * paramContext.getResources().getDisplayMetrics().density);
    }

    public AqiRingImageView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        // Software layer, so the CLEAR xfermode punches a transparent hole instead of black.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        RectF localRectF = new RectF(0.0F, 0.0F, viewWidth, viewHeight);
        // Draws into an offscreen layer (flags 31), so the CLEAR circle only erases the wedges and
        // not what lies below.
        int saveCount = paramCanvas.saveLayerAlpha(localRectF, 255, 31);
        Paint localPaint = new Paint();
        localPaint.setAntiAlias(true);
        int borderSize = dpToPx(getContext(), 6.0F);
        localPaint.setStrokeWidth(borderSize);
        localPaint.setColor(Color.parseColor("#22FF08"));
        paramCanvas.drawArc(localRectF, 112.5F, 105.0F, true, localPaint);
        localPaint.setColor(Color.parseColor("#FD8E0A"));
        paramCanvas.drawArc(localRectF, 217.5F, 105.0F, true, localPaint);
        localPaint.setColor(Color.parseColor("#FB0006"));
        paramCanvas.drawArc(localRectF, 322.5F, 105.0F, true, localPaint);
        localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The centre uses viewWidth for both x and y, so the ring is centred only on a square
        // view. The remaining ring is 6dp wide.
        paramCanvas.drawCircle(1.0F * viewWidth / 2, 1.0F * viewWidth / 2, viewWidth / 2 - borderSize, localPaint);
        localPaint.setXfermode(null);
        paramCanvas.restoreToCount(saveCount);
    }

    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    }
}
