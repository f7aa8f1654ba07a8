/*
 * Holds dimension resource identifiers for button insets, padding, sizes and corner radius, a menu
 * minimum width, a dialog width and a one-pixel line, all as inlined int constants.
 */
package com.alnorix.core;

public final class R$dimen {
    public static final int abc_button_inset_horizontal_material = 2131165206;
    public static final int abc_button_inset_vertical_material = 2131165207;
    public static final int abc_button_padding_horizontal_material = 2131165208;
    public static final int abc_button_padding_vertical_material = 2131165209;
    public static final int action_menu_minwidth = 2131165269;
    public static final int config_prefDialogWidth = 2131165286;
    /**
     * The default_button_* entries give the corner radius, height, padding and width used together
     * for default buttons.
     */
    public static final int default_button_corner_radius = 2131165290;
    public static final int default_button_height = 2131165291;
    public static final int default_button_padding = 2131165292;
    public static final int default_button_width = 2131165293;
    public static final int line_1px = 2131165374;

    private R$dimen() {
    }
}
