package app.address;

import android.content.Context;

import com.jalrolor.app.smartlink.ui.fragment.AppBrowserFragment;

/**
 * A forum or ad page the home screen opens in the app's browser. A forum page first wants the
 * forum login (the home screen's loginToForum), which gives the logged-in url and clears needLogin.
 */
public class ForumLink {
    public String url = "";
    public String title = "";
    /** The page still needs the forum login before it is opened. */
    public boolean needLogin = true;

    /** Back to a link that has not been through the forum login. */
    public void reset() {
        needLogin = true;
    }

    /** The url already is the logged-in forum page (set by the forum login). */
    public boolean isLoggedIn() {
        return !needLogin;
    }

    /** Shows the page in the app's browser screen under the link's title. */
    public void open(Context context) {
        AppBrowserFragment.startFragmentForUrl(context, url, title);
    }
}
