/*
 * Gives int resource ids for color resources, one per name, for code that resolves colors through
 * the platform resource tables.
 */
package com.melritor.app.kit;

public final class R$color {
    /**
     * Every id in this class shares the same upper bits and differs only in the low 16 bits.
     * 2131099648 is 0x7F060000, the lowest here, and splash_background at 2131100681 is 1033 above
     * it.
     */
    public static final int BaseTheme_actionBarBackground = 2131099648;
    public static final int BaseTheme_windowBackground = 2131099651;
    public static final int appActionMenuTextColor = 2131099683;
    public static final int appColorAccent = 2131099684;
    public static final int appColorBackground = 2131099685;
    public static final int appColorControlHighlight = 2131099686;
    public static final int appColorOnBackground = 2131099688;
    public static final int appColorPrimary = 2131099691;
    public static final int appColorPrimaryDark = 2131099692;
    public static final int appColorSecondary = 2131099694;
    public static final int appTextColorPrimary = 2131099698;
    public static final int appTextColorPrimaryRevert = 2131099699;
    public static final int appTextColorSecondary = 2131099700;
    public static final int button_color_selector = 2131099798;
    public static final int font_color_black = 2131099921;
    public static final int font_color_grey = 2131099922;
    public static final int font_color_light = 2131099923;
    public static final int font_color_semi = 2131099924;
    public static final int fragment_placeholder_background = 2131099927;
    public static final int ic_launcher_background = 2131099944;
    public static final int splash_background = 2131100681;

    /**
     * Private so no other class can create an instance; the ids are read only through the static
     * fields.
     */
    private R$color() {}
}
