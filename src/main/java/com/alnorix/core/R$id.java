/*
 * Gives view ids used to find views in inflated layouts. They cover action bar parts under the
 * melritor__ prefix, date and time picker fields, and containers such as content_frame and
 * root_view.
 */
package com.alnorix.core;

public final class R$id {
    public static final int button_continue = 2131296679;
    public static final int checkbox = 2131296998;
    public static final int melritor__action_menu = 2131297028;
    public static final int melritor__actionmenu_imageButton = 2131297029;
    public static final int melritor__actionmenu_textButton = 2131297030;
    public static final int melritor__home = 2131297031;
    public static final int melritor__menu_icon = 2131297032;
    public static final int melritor__menu_title = 2131297033;
    public static final int melritor__subtitle = 2131297034;
    public static final int melritor__title = 2131297035;
    /**
     * A layout in R$layout is also named content_frame, but the two constants hold different
     * values, so the view id and the layout id cannot be swapped.
     */
    public static final int content_frame = 2131297256;
    public static final int day = 2131297299;
    public static final int hour = 2131297585;
    public static final int minute = 2131297891;
    public static final int month = 2131297977;
    public static final int root_view = 2131298294;
    public static final int title = 2131298741;
    public static final int unit_day = 2131298825;
    public static final int unit_minute = 2131298826;
    public static final int webView = 2131298912;
    public static final int wheel_listview = 2131298925;
    public static final int year = 2131298952;

    private R$id() {
    }
}
