/*
 * Availability check that returns true unconditionally, without inspecting any state.
 */
package app.util;

public class CompatChecker {
    public static boolean isAvailable() {
        return true;
    }
}
