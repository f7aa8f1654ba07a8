/*
 * Signs in with no remotes, opens the home page and checks two web pages by the URL their web
 * views were given: the feedback entry starts a host activity whose web view loads the helper
 * page, and the good-stuff tab loads the recommend page inside the home page's view pager. loaded
 * walks a view tree depth first and joins what it finds, so both checks use contains rather than
 * equality.
 */
package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/** Job 21: the quick guide's feedback entry opens the help-and-feedback page, the good-stuff tab its page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HelpPagesTest {

    @Test
    public void feedbackAndGoodStuffPagesLoadTheirSites() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts);
            AppHomePageActivity home = IclickUser.openHome(app);
            home.findViewById(R.id.layout_usequickguild_feedback).performClick();
            FragmentHostActivity feedback = IclickUser.openNext(app, FragmentHostActivity.class);
            assertTrue(loaded(feedback.getWindow().getDecorView()).contains("/instroduce/helper.html?lang="));

            home.findViewById(R.id.tab_good_play).performClick();
            // The tab switch posts its work in paused looper mode; without idling, the pager's
            // page would not have loaded yet.
            ShadowLooper.idleMainLooper();
            assertTrue(loaded(home.findViewById(R.id.view_pager)).contains("/fun/recommend.html?lang="));
        }
    }

    /** The URL the page's web view was given, found in the view tree. */
    public static String loaded(android.view.View v) {
        // A web view with no URL yet does not stop the walk: WebView is a ViewGroup, so it falls
        // through and its children are searched.
        if (v instanceof WebView && Shadows.shadowOf((WebView) v).getLastLoadedUrl() != null) {
            return Shadows.shadowOf((WebView) v).getLastLoadedUrl();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each child's result is followed by a space, so a group of three children where
                // only the second loaded a URL gives " url  ".
                all.append(loaded(g.getChildAt(i))).append(' ');
            }
            return all.toString();
        }
        // A leaf that is not a loaded web view adds nothing but the separator its parent appends.
        return "";
    }
}
