/*
 * Holds int resource ids for two menu resources; update_activity_menu is set in the static block
 * rather than inline.
 */
package com.melritor.app.kit;

public final class R$menu {
    public static final int ble_scan_menu = 2131623936;
    public static final int update_activity_menu;

    static {
        update_activity_menu = 2131623942;
    }

    private R$menu() {}
}
