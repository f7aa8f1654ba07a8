/*
 * Identifiers for two boolean configuration resources, as inlined int constants.
 */
package com.alnorix.core;

public final class R$bool {
    public static final int config_check_app = 2131034114;
    public static final int config_check_app_basic_database = 2131034115;

    private R$bool() {
    }
}
