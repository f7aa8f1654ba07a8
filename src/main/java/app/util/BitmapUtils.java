package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class BitmapUtils {
    /**
     * according to a predefined parameters, resize a bitmap to proper proportion
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int outthumbnailwidth, int outthumbnailheight, int options) {
        if (bitmap == null)
            return null;

        // Scales by the shorter side, so that side matches the target. E.g. 200x400 into 100x100:
        // width is shorter, scale = 100/200 = 0.5.
        float scale = (bitmap.getWidth() < bitmap.getHeight()) ? (float) outthumbnailwidth / (float) bitmap.getWidth() : (float) outthumbnailheight / (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Setting bit 0 forces scale-up, so cropBitmap never takes its padding branch from here.
        // The matrix scale set above is replaced there.
        return cropBitmap(matrix, bitmap, outthumbnailwidth, outthumbnailheight, options | 1);
    }

    // options: bit 0 = scale up, bit 1 = recycle the source bitmap
    private static Bitmap cropBitmap(Matrix m_BitmapMat, Bitmap bitmap, int outthumbnailwidth, int outthumbnailheight, int options) {
        int delta_width, delta_height;

        Bitmap b_Bitmap;
        boolean scaleUp = (options & 1) != 0;
        // 将源Bitmap回收标志转换为bool型
        boolean recycle = (options & 2) != 0;

        delta_width = bitmap.getWidth() - outthumbnailwidth;
        delta_height = bitmap.getHeight()- outthumbnailheight;

        // Only reached when scale-up is off and the source is narrower or shorter than the target.
        if (!scaleUp && (delta_width < 0 || delta_height < 0)) {
            // In this case the bitmap is smaller, at least in one dimension,
            // than the target. Transform it by placing as much of the image as
            // possible into the target and leaving the top/bottom or left/right
            // (or both) empty.
            b_Bitmap = Bitmap.createBitmap(outthumbnailwidth, outthumbnailheight, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(b_Bitmap);
            // E.g. an 80x60 source into 100x100: deltas -20 and -40 clamp to 0. src is 0,0,80,60,
            // and dst is 10,20,90,80, centring the image.
            int deltaXHalf = Math.max(0, delta_width / 2);
            int deltaYHalf = Math.max(0, delta_height / 2);
            Rect src = new Rect(deltaXHalf, deltaYHalf, deltaXHalf + Math.min(outthumbnailwidth, bitmap.getWidth()), deltaYHalf + Math.min(outthumbnailheight, bitmap.getHeight()));
            int dstX = (outthumbnailwidth - src.width()) / 2;
            int dstY = (outthumbnailheight - src.height()) / 2;
            Rect dst = new Rect(dstX, dstY, outthumbnailwidth - dstX, outthumbnailheight - dstY);
            c.drawBitmap(bitmap, src, dst, null);
            if (recycle) {
                bitmap.recycle();
            }
            // Detaches the canvas so it no longer holds the result bitmap.
            c.setBitmap(null);
        } else {
            // 源Bitmap的宽度
            int b1Width = bitmap.getWidth();

            // 求比例
            float scale = Math.min((float) outthumbnailheight / (float) bitmap.getHeight(), (float) outthumbnailwidth / (float) b1Width);

            // 根据 比例来创建bitmap
            b_Bitmap = bitmap;
            // Scales from 0.9 to 1.0 inclusive skip resampling, and the source bitmap itself is
            // returned.
            if (scale < 0.9f || scale > 1.0f) {
                m_BitmapMat.setScale(scale, scale);
            } else {
                m_BitmapMat = null;
            }

            if (m_BitmapMat != null) {
                // The result fits inside the target. E.g. 400x200 into 100x100: min(0.5, 0.25) =
                // 0.25, giving 100x50.
                b_Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m_BitmapMat, true);
            }

            if (recycle) {
                // The source is never recycled when it is the bitmap being returned.
                if (b_Bitmap != bitmap) {
                    bitmap.recycle();
                }
            }
        }
        return b_Bitmap;
    }

}
