/*
 * Maps animation resource names to int resource ids. Seven fields get their id in the declaration
 * and two get it in the static block below.
 */
package com.melritor.app.kit;

public final class R$anim {
    public static final int fade = 2130771996;
    public static final int grid_layout_animation_from_bottom;
    public static final int item_animation_from_bottom = 2130772006;
    public static final int item_animation_from_left = 2130772007;
    public static final int layout_animation_fade = 2130772008;
    public static final int layout_animation_from_bottom;
    public static final int layout_animation_from_left = 2130772010;
    public static final int scale_in = 2130772027;
    public static final int scale_out = 2130772028;

    static {
        // Ids set here are not constant expressions. Other classes read them at run time and
        // cannot use them as switch case labels.
        grid_layout_animation_from_bottom = 2130772000;
        layout_animation_from_bottom = 2130772009;
    }

    private R$anim() {}
}
