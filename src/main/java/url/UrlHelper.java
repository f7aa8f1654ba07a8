package url;

import app.permission.LanguageManager;

/** The vendor's numbered introduction pages, in the app's display language. */
public final class UrlHelper {
    private static final String INTRO_PAGE = "https://www.vendor.example/instroduce/page";

    private UrlHelper() {
    }

    public static String getUrl(int page) {
        return INTRO_PAGE + page + ".html?lang=" + LanguageManager.getInstance().getDisplayName();
    }
}
