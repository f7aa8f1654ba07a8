/*
 * Identifier for one XML resource named file_paths, as an int constant.
 */
package com.alnorix.core;

public final class R$xml {
    public static final int file_paths = 2132082690;

    private R$xml() {
    }
}
