/*
 * Groups attribute ids into arrays, one per custom view, each with an index constant for every
 * entry. Passing an array to obtainStyledAttributes gives a TypedArray whose slots follow the
 * array order, and these indexes read those slots. The index ints are compile-time constants,
 * while the arrays are built when the class initializes, from R$attr values. Each index constant
 * must equal its attribute's position in its array, or a view would read another attribute's
 * value.
 */
package com.alnorix.core;

public final class R$styleable {
    public static final int BadgeView_badgeBackground = 0;
    public static final int BadgeView_badgeEnable = 1;
    public static final int BadgeView_badgeHeight = 2;
    public static final int BadgeView_badgeRadius = 3;
    public static final int BadgeView_badgeText = 4;
    public static final int BadgeView_badgeTextColor = 5;
    public static final int BadgeView_badgeWidth = 6;
    /**
     * Worked case: BadgeView_badgeRadius is 3 and badgeViewAttrs[3] is R$attr.badgeRadius, so a
     * TypedArray getter called with BadgeView_badgeRadius reads the radius. Inserting an entry
     * ahead of it would shift every later index by one.
     */
    public static final int[] badgeViewAttrs = {R$attr.badgeBackground, R$attr.badgeEnable, R$attr.badgeHeight, R$attr.badgeRadius, R$attr.badgeText, R$attr.badgeTextColor, R$attr.badgeWidth};

    public static final int CheckedImageView_checked = 0;
    public static final int CheckedImageView_checkedBackground = 1;
    public static final int[] checkedImageViewAttrs = {R$attr.checked, R$attr.checkedBackground};

    public static final int CheckedTagTextView_checked = 0;
    public static final int CheckedTagTextView_checkedBackground = 1;
    public static final int CheckedTagTextView_checkedTextColor = 2;
    public static final int CheckedTagTextView_uncheckedBackground = 3;
    public static final int CheckedTagTextView_uncheckedTextColor = 4;
    public static final int[] checkedTagTextViewAttrs = {R$attr.checked, R$attr.checkedBackground, R$attr.checkedTextColor, R$attr.uncheckedBackground, R$attr.uncheckedTextColor};

    public static final int CheckedTextView_android_checkMark = 0;
    public static final int CheckedTextView_checkMarkCompat = 1;
    public static final int CheckedTextView_checkMarkTint = 2;
    public static final int CheckedTextView_checkMarkTintMode = 3;
    public static final int CheckedTextView_checked = 4;
    public static final int CheckedTextView_toggleMode = 5;
    /**
     * Positions 1 to 3 hold literal ids rather than R$attr names and match the checkMarkCompat,
     * checkMarkTint and checkMarkTintMode indexes. Position 0 is the platform checkMark attribute,
     * read with index 0.
     */
    public static final int[] checkedTextViewAttrs = {android.R.attr.checkMark, 2130968757, 2130968758, 2130968759, R$attr.checked, R$attr.toggleMode};

    public static final int CircleImageView_border_color = 0;
    public static final int CircleImageView_border_overlay = 1;
    public static final int CircleImageView_border_width = 2;
    public static final int[] circleImageViewAttrs = {R$attr.border_color, R$attr.border_overlay, R$attr.border_width};

    public static final int DrawableImageView_srcDrawableHeight = 0;
    public static final int DrawableImageView_srcDrawableWidth = 1;
    public static final int[] drawableImageViewAttrs = {R$attr.srcDrawableHeight, R$attr.srcDrawableWidth};

    /**
     * DrawableTextView also puts R$attr.checked at index 0. Each view group keeps its own index
     * constants, even where attribute ids are shared across groups.
     */
    public static final int DrawableTextView_checked = 0;
    public static final int DrawableTextView_drawableHeight = 1;
    public static final int DrawableTextView_drawableWidth = 2;
    public static final int DrawableTextView_enableTint = 3;
    public static final int DrawableTextView_tintColor = 4;
    public static final int[] drawableTextViewAttrs = {R$attr.checked, R$attr.drawableHeight, R$attr.drawableWidth, R$attr.enableTint, R$attr.tintColor};

    public static final int ThemeSupportView_themeSupportAttr = 0;
    public static final int ThemeSupportView_themeSupportEnable = 1;
    public static final int[] themeSupportViewAttrs = {R$attr.themeSupportAttr, R$attr.themeSupportEnable};

    public static final int WheelObjectPicker_wheelIndicatorView = 0;
    public static final int WheelObjectPicker_wheelVisibleItemCount = 1;
    public static final int[] wheelObjectPickerAttrs = {R$attr.wheelIndicatorView, R$attr.wheelVisibleItemCount};

    private R$styleable() {
    }
}
