/*
 * Holds the int resource id of one integer resource, as a compile-time constant.
 */
package com.melritor.app.kit;

public final class R$integer {
    public static final int app_language_used_language_type_when_follow_system = 2131361795;

    private R$integer() {}
}
