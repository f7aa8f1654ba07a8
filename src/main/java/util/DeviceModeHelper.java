package util;

/** Whether the app runs in develop mode (set at start by the configuration). */
public class DeviceModeHelper {
    private static volatile boolean developMode;

    public static void setDevelopMode(boolean enabled) {
        developMode = enabled;
    }

    public static boolean isDevelopMode() {
        return developMode;
    }
}
