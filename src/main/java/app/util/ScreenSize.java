/*
 * Reports the display size with the shorter side first, whatever the current orientation.
 */
package app.util;

import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenSize {

    public static Point getScreenSize() {
        try {
            DisplayMetrics live = AppContext.getContext().getResources().getDisplayMetrics();
            // A landscape 1920x1080 display yields Point(1080, 1920).
            if (live.widthPixels <= live.heightPixels) {
                return new Point(live.widthPixels, live.heightPixels);
            }
            return new Point(live.heightPixels, live.widthPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception, falls back to ScreenUtils width and height for the app context.
        return new Point(ScreenUtils.getScreenWidth(AppContext.getContext()), ScreenUtils.getScreenHeight(AppContext.getContext()));
    }

}
