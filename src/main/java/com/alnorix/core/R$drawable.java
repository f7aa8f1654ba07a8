/*
 * Maps drawable resource names to int identifiers: toolbar and menu icons, list item state
 * backgrounds, picker and underline backgrounds, and button backgrounds for each colour variant.
 * Each button background has a plain entry and a _material entry, so every variant has two
 * drawables under one colour name.
 */
package com.alnorix.core;

public final class R$drawable {
    public static final int abc_ic_clear_mtrl = 2131230785;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2131230790;
    public static final int abc_ic_search_api_mtrl_alpha = 2131230796;
    public static final int abc_popup_background_mtrl_mult_dark = 2131230814;
    /**
     * These abs__ entries cover the focused, long-pressed, pressed, disabled and transition states
     * of a list selector.
     */
    public static final int abs__item_background_holo_light = 2131230848;
    public static final int abs__list_focused_holo = 2131230849;
    public static final int abs__list_longpressed_holo = 2131230850;
    public static final int abs__list_pressed_holo_light = 2131230851;
    public static final int abs__list_selector_background_transition_holo_light = 2131230852;
    public static final int abs__list_selector_disabled_holo_light = 2131230853;
    public static final int datepicker_indicator_gray_border_bg = 2131231076;
    /**
     * The black, blue, green, orange, pink, red and white button drawables follow the same colour
     * names as the button color groups in R$color and the DefaultShapeButton_* styles in R$style.
     */
    public static final int default_black_btn = 2131231077;
    public static final int default_black_btn_material = 2131231078;
    public static final int default_blue_btn = 2131231079;
    public static final int default_blue_btn_material = 2131231080;
    public static final int default_btn = 2131231081;
    public static final int default_btn_material = 2131231082;
    public static final int default_green_btn = 2131231083;
    public static final int default_green_btn_material = 2131231084;
    public static final int default_orange_btn = 2131231085;
    public static final int default_orange_btn_material = 2131231086;
    public static final int default_pink_btn = 2131231087;
    public static final int default_pink_btn_material = 2131231088;
    public static final int default_red_btn = 2131231089;
    public static final int default_red_btn_material = 2131231090;
    public static final int default_round_rect_btn = 2131231091;
    public static final int default_round_rect_btn_material = 2131231092;
    public static final int default_white_btn = 2131231093;
    public static final int default_white_btn_material = 2131231094;
    public static final int gray_underline_bg = 2131231130;
    public static final int home_up = 2131231144;
    public static final int lift_on_touch = 2131231494;
    public static final int menu_more = 2131231543;
    public static final int shopper_icon = 2131231688;

    private R$drawable() {
    }
}
