/*
 * Resolves a single theme attribute from a context to a color or a drawable.
 */
package app.permission;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class ThemeAttrUtil {
    private static final int[] ATTRS_DEFAULT = {
            android.R.attr.listDivider,
            android.R.attr.selectableItemBackground,
    };
    /**
     * One-slot attribute array that is refilled with attr before each lookup, so index 0 of the
     * TypedArray is that attribute.
     */
    private static final int[] attrBuffer = new int[1];

    public static int getColor(Context context, int attr) {
        attrBuffer[0] = attr;
        TypedArray a = context.obtainStyledAttributes(null, attrBuffer);
        try {
            // Returns 0 when the attribute is unset. The finally block recycles the TypedArray
            // even if the read throws.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static Drawable getDrawable(Context context, int attr) {
        attrBuffer[0] = attr;
        TypedArray a = context.obtainStyledAttributes(null, attrBuffer);
        try {
            // Returns null when the attribute has no value in the theme.
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }
}
