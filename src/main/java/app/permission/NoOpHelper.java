/*
 * Provides a static method whose body is empty, so calling it has no effect.
 */
package app.permission;

public final class NoOpHelper {
    public static void doNothing() { }
}
