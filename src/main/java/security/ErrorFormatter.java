package security;

import android.content.res.Configuration;

import app.core.MainHandler;

/**
 * Device questions of the app's start: is this a tablet (pad) - smallest width 600 dp or more -
 * and may the app look for updates of itself (not on pads, which are updated by their installer).
 */
public class ErrorFormatter {
    private static final ErrorFormatter INSTANCE = new ErrorFormatter();

    public static ErrorFormatter getInstance() {
        return INSTANCE;
    }

    public boolean isPadDevice() {
        Configuration config = MainHandler.getInstance().getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    public boolean isUpdateEnabled() {
        return !isPadDevice();
    }
}
