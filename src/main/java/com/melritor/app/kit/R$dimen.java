/*
 * Holds the int resource ids of three dimension resources, all set as compile-time constants.
 */
package com.melritor.app.kit;

public final class R$dimen {
    public static final int dialog_min_width_minor = 2131165357;
    public static final int province_columnWidth = 2131165987;
    public static final int province_vertical_space = 2131165988;

    private R$dimen() {}
}
