/*
 * Opens the home page for a signed-in user and checks the pager index, the activity title and the
 * tabs' checked state as the feedback and settings tabs are clicked. It then checks the page
 * launched by the help tab. Each click is followed by idling the paused main looper so that the
 * page switch runs before the checks.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.alnorix.core.view.DrawableTextView;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import standin.StandIns;

/** Job 2: a signed-in user lands on the home page; its tabs switch pages, titles and the checked tab, and the help tab opens the online service page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomePageTabsTest {

    @Test
    public void tabsSwitchPagesAndHelpOpensTheServicePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // The uid is kept because the help page's address must carry it.
            String uid = IclickUser.signIn(app, hosts).uid;
            AppHomePageActivity home = IclickUser.openHome(app);
            ViewPager pager = home.findViewById(R.id.view_pager);
            assertEquals(0, pager.getCurrentItem());
            // Page 0 is the first tab; its expected title is read from a string resource given by
            // raw id.
            assertEquals(app.getString(2131888922), home.getTitle().toString());

            DrawableTextView feedback = home.findViewById(R.id.tab_feedback);
            feedback.performClick();
            ShadowLooper.idleMainLooper();
            // Feedback is pager page 5, while settings, checked below, is page 4.
            assertEquals(5, pager.getCurrentItem());
            assertTrue(feedback.isChecked());

            home.findViewById(R.id.tab_setting).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(4, pager.getCurrentItem());
            assertEquals(app.getString(2131887578), home.getTitle().toString());
            // Selecting settings clears the checked state of the feedback tab.
            assertFalse(feedback.isChecked());

            home.findViewById(R.id.tab_help).performClick();
            // A one-element array lets the lambda keep the intent it found, since captured locals
            // must be effectively final.
            Intent[] page = new Intent[1];
            IclickUser.waitFor(() -> (page[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            // The address is searched in the extras' string form, so the test does not depend on
            // the extra's key.
            assertTrue(String.valueOf(page[0].getExtras()).contains("/chat?uid=" + uid));
        }
    }
}
