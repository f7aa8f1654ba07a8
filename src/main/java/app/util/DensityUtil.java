/*
 * Converts dp to pixels using the display density, adding 0.5 before truncating to round the
 * result; the other three methods are aliases.
 */
package app.util;

import android.content.Context;

/** dp to pixels, rounded. */
public class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
