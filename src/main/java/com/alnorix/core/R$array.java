/*
 * Holds int identifiers for array resources. Each is a compile-time constant that Java copies into
 * every class that reads it, so changing a value means recompiling those callers.
 */
package com.alnorix.core;

public final class R$array {
    public static final int monthOfYear = 2130903113;
    public static final int phoneClickableSpan = 2130903122;
    public static final int picture_edit_op_items = 2130903123;
    public static final int picture_op_items = 2130903124;
    public static final int picture_op_items_with_pick_file = 2130903125;
    public static final int wifi_security = 2130903162;
    public static final int wifi_signal = 2130903163;
    public static final int wifi_status = 2130903164;
    public static final int wifi_status_with_ssid = 2130903165;

    private R$array() {
    }
}
