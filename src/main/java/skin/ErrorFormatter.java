package skin;

import android.app.Activity;
import android.content.Context;

import app.skin.SkinManager;

/**
 * Theme helper of the skin kit: the app's default theme, applying a theme over an activity's, and
 * whether an activity needs the default theme laid over a skin theme.
 */
public class ErrorFormatter {
    private static final ErrorFormatter INSTANCE = new ErrorFormatter();

    public static ErrorFormatter getInstance() {
        return INSTANCE;
    }

    /** The theme of the application entry in the manifest (0 when none). */
    public int getDefaultThemeId() {
        Context context = app.core.MainHandler.getInstance();
        return context == null ? 0 : context.getApplicationInfo().theme;
    }

    public void applyTheme(Activity activity, int themeId) {
        if (themeId != 0) {
            activity.getTheme().applyStyle(themeId, true);
        }
    }

    /** True while a skin is active: its theme lacks what the default theme defines. */
    public static boolean needsThemeOverlay(Context context) {
        return SkinManager.getInstance().isSkinActive();
    }
}
