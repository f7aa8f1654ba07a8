/*
 * Holds compile-time constant IDs for two XML resources; never instantiated.
 */
package com.jalrolor.app.smartlink;

public final class R$xml {
    public static final int accessibility_service_config = 2132082688;
    public static final int accessibilityservice = 2132082689;
    private R$xml() {
    }
}
