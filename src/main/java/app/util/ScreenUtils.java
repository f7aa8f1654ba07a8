/*
 * Reads the full physical display size, system bars included, through getRealSize, and each getter
 * queries it again.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/** The screen's size in pixels as the window manager reports it. */
public class ScreenUtils {
    private static Point size(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm != null ? wm.getDefaultDisplay() : null;
        // With no window manager or no display the point stays at 0,0, so callers get 0 instead of
        // an exception.
        if (display != null) {
            display.getRealSize(point);
        }
        return point;
    }

    public static int getScreenWidth(Context context) {
        return size(context).x;
    }

    public static int getScreenHeight(Context context) {
        return size(context).y;
    }
}
