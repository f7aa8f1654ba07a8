/*
 * Identifiers for two raw resources, named beep and error.
 */
package com.alnorix.core;

public final class R$raw {
    public static final int beep = 2131820544;
    public static final int error = 2131820545;

    private R$raw() {
    }
}
