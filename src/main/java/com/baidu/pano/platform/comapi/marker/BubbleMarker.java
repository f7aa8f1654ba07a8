/*
 * Renders a panorama marker as two offscreen ARGB_8888 bitmaps: an optional button with an icon
 * and a fixed label, and a bubble showing a title, a thin separator and a value. The constructor
 * converts sizes from dp to pixels and, only for square-corner markers, draws the button first so
 * its height is stored. setText then redraws the text bubble, at least that tall, each time it is
 * called. toBundle tags the marker type before the superclass adds its own fields.
 */
package com.baidu.pano.platform.comapi.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.baidu.pano.platform.resource.MarkerBitmaps;
import com.baidu.pano.platform.util.BaseCheckView;

/**
 * 气泡Marker
 */

public class BubbleMarker extends ModeUtils {

    private String text;
    public Bitmap enterBitmap;
    public boolean squareCorner;
    public String title;
    private int textSize;
    public Bitmap textBitmap;
    /**
     * Height of the button bitmap; it stays 0 unless the constructor drew the button, and
     * drawTextBubble uses it as a minimum height.
     */
    private int bitmapHeight;

    private int paddingLeft;
    private int paddingMiddle;

    private int paddingTop;
    private int paddingBottom;

    public BubbleMarker(Context context, boolean isSquareCorner, String title) {

        // 字体大小
        textSize = BaseCheckView.dpToPx(12.0F, context);
        // 上下左右间距
        paddingLeft = BaseCheckView.dpToPx(5, context);
        paddingMiddle = BaseCheckView.dpToPx(5, context);
        paddingTop = BaseCheckView.dpToPx(8, context);
        paddingBottom = BaseCheckView.dpToPx(8, context);

        this.squareCorner = isSquareCorner;
        this.title = title;

        if (isSquareCorner) {
            drawEnterButton();
        }
    }

    @Override
    public Bundle toBundle(String motionType, Bundle marker) {
        // The type code is put into the bundle before delegating, so the superclass receives a
        // bundle that already carries it.
        marker.putInt("markerType", 1004);
        return super.toBundle(motionType, marker);
    }

    private void drawEnterButton() {

        Canvas canvas = new Canvas();

        Paint paint = new Paint();
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        Paint.FontMetrics fm = paint.getFontMetrics();

        String enter = "进入";
        int enterTextWidth = (int) paint.measureText(enter);
        int enterTextHeight = (int) Math.ceil(fm.descent - fm.ascent);

        // Height is the taller of icon and label plus vertical padding; e.g. a 30 px icon, a 16 px
        // label and 8 px paddings give 30 + 8 + 8 = 46.
        int bubbleHeight = MarkerBitmaps.enterIcon.getHeight() > enterTextHeight ?
                MarkerBitmaps.enterIcon.getHeight() : enterTextHeight;
        bubbleHeight += (paddingTop + paddingBottom);

        // The extra 15 is the gap between icon and label, matching the label's x offset below;
        // paddingMiddle then acts as the right margin after the label.
        int bubbleWidth = MarkerBitmaps.enterIcon.getWidth() + enterTextWidth + paddingLeft + paddingMiddle + 15;
        bitmapHeight = bubbleHeight;
        enterBitmap = Bitmap.createBitmap(bubbleWidth,
                bubbleHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(enterBitmap);

        // 画圆角矩形
        canvas.drawColor(Color.TRANSPARENT);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff3385ff);
        RectF rect = new RectF(0,
                0,
                bubbleWidth,
                bubbleHeight);
        // The rounded rectangle fills the whole bitmap, then this plain rectangle from x = 20 to
        // the right edge repaints the right corners square, leaving only the left ones rounded.
        Rect rect2 = new Rect(20, 0, bubbleWidth, bubbleHeight);
        canvas.drawRoundRect(rect, 10, 10, paint);
        canvas.drawRect(rect2, paint);

        // Centers the icon vertically; integer division can leave it up to one pixel above true
        // center.
        int bitmapTop = bitmapHeight / 2 - MarkerBitmaps.enterIcon.getHeight() / 2;

        canvas.drawBitmap(MarkerBitmaps.enterIcon, paddingLeft, bitmapTop, paint);

        // 画文字
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffebedf0);

        // The label box starts at (height - textHeight) / 2 and the baseline sits -ascent below
        // that; with height 46 and text height 16 the box top is 23 - 8 = 15.
        float baseLine = 0 - fm.ascent + bitmapHeight / 2 - enterTextHeight / 2;
        canvas.drawText(enter, paddingLeft + MarkerBitmaps.enterIcon.getWidth() + 15,
                baseLine, paint);
    }

    public void setText(String text) {
        this.text = text;
        drawTextBubble();
    }

    private void drawTextBubble() {

        Canvas canvas = new Canvas();

        Paint paint = new Paint();
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        Paint.FontMetrics fm = paint.getFontMetrics();

        // This local holds the title's pixel width and shadows the title field, which is why the
        // field is reached through this.title.
        int title = (int) paint.measureText(this.title);
        int titleHeight = (int) Math.ceil(fm.descent - fm.ascent);

        int width = (int) paint.measureText(text);

        // Layout from left to right is padding, title, 15 px gap, 2 px separator, 15 px gap, text,
        // then paddingMiddle as the right margin; 32 = 15 + 2 + 15.
        int bubbleWidth = paddingLeft + title + paddingMiddle + 32 + width;
        int bubbleHeight = paddingTop + titleHeight + paddingBottom;
        // Never shorter than the button bitmap, so both bitmaps share a height when the button
        // exists.
        bubbleHeight = bitmapHeight > bubbleHeight ? bitmapHeight : bubbleHeight;

        textBitmap = Bitmap.createBitmap(bubbleWidth,
                bubbleHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(textBitmap);

        // 画圆角矩形
        canvas.drawColor(Color.TRANSPARENT);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff4e596a);
        RectF rect = new RectF(0,
                0,
                bubbleWidth,
                bubbleHeight);

        canvas.drawRoundRect(rect, 10, 10, paint);

        // For square-corner markers everything up to 20 px from the right edge is repainted
        // square, so only the right corners stay rounded.
        if (squareCorner) {
            int width2 = bubbleWidth - 20;
            Rect rect2 = new Rect(0, 0, width2, bubbleHeight);
            canvas.drawRect(rect2, paint);
        }

        // 标题与文字之间的分隔线
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffebedf0);
        int rect3Left = paddingLeft + title + 15;
        canvas.drawRect(new Rect(rect3Left, paddingTop, rect3Left + 2,
                bubbleHeight - paddingBottom),paint);

        // Same vertical centering as the button label, computed against this bubble's height.
        float baseLine = 0 - fm.ascent + bubbleHeight / 2 - titleHeight / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffebedf0);
        canvas.drawText(this.title, paddingLeft,
                baseLine, paint);

        paint.setColor(0xff3385ff);
        canvas.drawText(text, paddingLeft + title + 32,
                baseLine, paint);
    }

}
