/*
 * Static helpers that turn a resource id into a ColorStateList through ContextCompat, or into a
 * Drawable through the instance that ResourceManagerInternal.get() returns. The class holds no
 * state, so callers pass the Context on every call.
 */
package compat.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * The lint suppression covers the call into ResourceManagerInternal; colors go through
 * ContextCompat instead.
 */
@SuppressLint({"RestrictedAPI"})
public final class CompatResources {
    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
