/*
 * Maps drawable resource names to int resource ids, for loading images and backgrounds by id.
 * Three ids are assigned in the static block, so those three are read when the class is
 * initialised rather than folded into callers at compile time.
 */
package com.melritor.app.kit;

public final class R$drawable {
    public static final int abc_ic_clear_mtrl;
    /**
     * abc_tick_btn_radio and its two _to_on_mtrl_ entries hold consecutive ids 2131230843 to
     * 2131230845, but each is a separate resource looked up through its own field.
     */
    public static final int abc_tick_btn_radio = 2131230843;
    public static final int abc_tick_btn_radio_to_on_mtrl_000 = 2131230844;
    public static final int abc_tick_btn_radio_to_on_mtrl_015 = 2131230845;
    public static final int abs__progress_bg_holo_dark = 2131230854;
    public static final int abs__progress_bg_holo_light = 2131230855;
    public static final int abs__progress_primary_holo_dark = 2131230856;
    public static final int abs__progress_primary_holo_light = 2131230857;
    public static final int abs_progress_horizontal_holo_light = 2131230858;
    public static final int app_switch_thumb_icon = 2131230906;
    public static final int drawer_shadow = 2131231116;
    public static final int ic_add_black_24dp = 2131231168;
    public static final int ic_baseline_keyboard_black_arrow_left_24 = 2131231188;
    public static final int ic_baseline_keyboard_black_arrow_right_24 = 2131231189;
    public static final int ic_default_avator = 2131231225;
    public static final int ic_image_placeholder;
    public static final int ic_plus_24_wt = 2131231301;
    public static final int ic_remove_black_24dp = 2131231309;
    public static final int ic_right_arrow_v2 = 2131231311;
    public static final int ic_underline_bg = 2131231349;
    public static final int icon_launcher = 2131231477;
    public static final int menu_reload_url;
    public static final int new_red_dot_flag = 2131231594;
    public static final int round_input_bg_light = 2131231659;
    public static final int splash_logo = 2131231689;
    public static final int switch_check_16 = 2131231718;
    public static final int switch_uncheck_16 = 2131231719;
    public static final int ymeng_icon_1 = 2131232139;

    static {
        abc_ic_clear_mtrl = 2131230785;
        ic_image_placeholder = 2131231246;
        menu_reload_url = 2131231545;
    }

    /**
     * Blocks instantiation from other classes; the class only carries static ids.
     */
    private R$drawable() {}
}
