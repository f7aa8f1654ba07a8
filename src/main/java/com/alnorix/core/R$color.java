/*
 * Lists color resource identifiers for theme, text, divider, placeholder and button colors, all as
 * inlined int constants. Button colors come in sets of three per variant (plain, disabled and
 * pressed) for the default, black, blue, green, orange, pink, red and white buttons. These sets
 * line up with the default_*_btn drawables in R$drawable.
 */
package com.alnorix.core;

public final class R$color {
    /**
     * The appColorPrimary entries give normal, dark and pressed shades of the primary color, next
     * to a single secondary color.
     */
    public static final int appColorPrimary = 2131099691;
    public static final int appColorPrimaryDark = 2131099692;
    public static final int appColorPrimaryPress = 2131099693;
    public static final int appColorSecondary = 2131099694;
    public static final int appTextColorLight = 2131099697;
    public static final int appTextColorPrimary = 2131099698;
    public static final int appTextColorSecondary = 2131099700;
    public static final int appTextColorSemi = 2131099701;
    public static final int blk = 2131099784;
    /**
     * Every colour group below uses the same Color, DisabledColor and PressedColor naming, so a
     * new variant keeps the pattern by adding all three entries together.
     */
    public static final int defaultBlackButtonColor = 2131099836;
    public static final int defaultBlackButtonDisabledColor = 2131099837;
    public static final int defaultBlackButtonPressedColor = 2131099838;
    public static final int defaultBlueButtonColor = 2131099839;
    public static final int defaultBlueButtonDisabledColor = 2131099840;
    public static final int defaultBlueButtonPressedColor = 2131099841;
    public static final int defaultBtnTextColor = 2131099842;
    public static final int defaultButtonColor = 2131099843;
    public static final int defaultButtonDisabledColor = 2131099845;
    public static final int defaultButtonPressedColor = 2131099847;
    public static final int defaultGreenButtonColor = 2131099849;
    public static final int defaultGreenButtonDisabledColor = 2131099850;
    public static final int defaultGreenButtonPressedColor = 2131099851;
    public static final int defaultOrangeButtonColor = 2131099852;
    public static final int defaultOrangeButtonDisabledColor = 2131099853;
    public static final int defaultOrangeButtonPressedColor = 2131099854;
    public static final int defaultPinkButtonColor = 2131099855;
    public static final int defaultPinkButtonDisabledColor = 2131099856;
    public static final int defaultPinkButtonPressedColor = 2131099857;
    public static final int defaultRedButtonColor = 2131099858;
    public static final int defaultRedButtonDisabledColor = 2131099859;
    public static final int defaultRedButtonPressedColor = 2131099860;
    public static final int defaultWhiteButtonColor = 2131099861;
    public static final int defaultWhiteButtonDisabledColor = 2131099862;
    public static final int defaultWhiteButtonPressedColor = 2131099863;
    /**
     * divider_color and divider_color_dark form a light and dark pair under one base name.
     */
    public static final int divider_color = 2131099917;
    public static final int divider_color_dark = 2131099918;
    public static final int image_placeholder = 2131099949;
    public static final int mtrl_button_color_selector = 2131100594;
    public static final int wt = 2131100725;

    private R$color() {
    }
}
