/*
 * Holds int resource ids for five array resources. Two are assigned in the static block, so only
 * the other three are compile-time constants that callers copy in.
 */
package com.melritor.app.kit;

public final class R$array {
    public static final int hourdata = 2130903098;
    public static final int minuterdata = 2130903112;
    public static final int protected_url_prefixes;
    public static final int week_day = 2130903160;
    public static final int welcome_page;

    static {
        protected_url_prefixes = 2130903134;
        welcome_page = 2130903161;
    }

    private R$array() {}
}
