/*
 * Declares int identifiers for custom view attributes. R$styleable builds its per-view attribute
 * arrays from these constants, and a view reads its values through a TypedArray obtained for such
 * an array. Being static final ints with constant initializers, they are inlined wherever they are
 * used.
 */
package com.alnorix.core;

public final class R$attr {
    public static final int badgeBackground = 2130968663;
    public static final int badgeEnable = 2130968664;
    public static final int badgeHeight = 2130968666;
    public static final int badgeRadius = 2130968667;
    public static final int badgeText = 2130968671;
    public static final int badgeTextColor = 2130968673;
    public static final int badgeWidth = 2130968675;
    public static final int border_color = 2130968706;
    public static final int border_overlay = 2130968707;
    public static final int border_width = 2130968708;
    /**
     * Four attribute groups in R$styleable share checked. It sits at index 0 in the image view,
     * tag text view and drawable text view groups, but at index 4 in checkedTextViewAttrs, so the
     * index must come from the matching group's own constant.
     */
    public static final int checked = 2130968761;
    public static final int checkedBackground = 2130968762;
    public static final int checkedTextColor = 2130968773;
    public static final int drawableHeight = 2130968989;
    public static final int drawableWidth = 2130968997;
    public static final int enableTint = 2130969014;
    public static final int enableTintColorState = 2130969015;
    public static final int maxProgress = 2130969403;
    public static final int minProgress = 2130969429;
    public static final int progress = 2130969553;
    public static final int srcDrawableHeight = 2130969657;
    public static final int srcDrawableWidth = 2130969658;
    public static final int strokeTextColor = 2130969688;
    public static final int strokeTextWidth = 2130969689;
    public static final int themeSupportAttr = 2130969797;
    public static final int themeSupportEnable = 2130969798;
    public static final int tintColor = 2130969821;
    public static final int toggleMode = 2130969841;
    public static final int uncheckedBackground = 2130969933;
    public static final int uncheckedTextColor = 2130969934;
    public static final int wheelIndicatorView = 2130969959;
    public static final int wheelVisibleItemCount = 2130969960;

    private R$attr() {
    }
}
