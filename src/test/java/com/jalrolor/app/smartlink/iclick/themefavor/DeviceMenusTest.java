/*
 * Follows two menu paths for a signed-in user who owns one remote. The first clicks through pages
 * opened one after another from the home page, each picked up with openNext. It then checks that
 * the last page has the accessories title and shows its start section. The second builds the
 * study-remote navigation page directly in a host activity and checks the fragment and redirect
 * extras of the page its IR button opens.
 */
package com.jalrolor.app.smartlink.iclick.themefavor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddStudyDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Job 14: the menus. Quick guide "third-party device" -> my device library -> accessories -> the 2.4G
 * peripheral guide at its first step; the study-remote menu's IR remote leads to the learning guide
 * of the remote's study page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceMenusTest {

    @Test
    public void deviceLibraryLeadsThroughAccessoriesToThe24gGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            // Each openNext returns the page started by the previous click, so the three clicks
            // must run in this order.
            IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_managethirdpartdevice).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.btn_yz).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.choose_add_peripheral_wf_btn).performClick();

            FragmentHostActivity guide = IclickUser.openNext(app, FragmentHostActivity.class);
            assertEquals(app.getString(R.string.my_accessories_wf_peripheral), guide.getTitle().toString());
            // A visible start_section marks the guide as being at its first step.
            assertEquals(View.VISIBLE, guide.findViewById(R.id.start_section).getVisibility());
        }
    }

    @Test
    public void studyRemoteMenuOpensTheLearningGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            // The host activity decides what to show from extra_className, so naming the
            // navigation fragment opens it without going through the home page.
            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", AppStudyRemoteNavigationFragment.class.getName());
            Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get()
                    .findViewById(R.id.btn_infrared_remote_add).performClick();

            FragmentHostActivity guide = IclickUser.openNext(app, FragmentHostActivity.class);
            assertEquals(AddStudyDeviceQuickGuildFragment.class.getName(), guide.getIntent().getStringExtra("extra_className"));
            // The learning guide carries the study-code edit page's class name in its redirect
            // extra.
            assertEquals(SuperiCLICKEditStudyCodeModeFragment.class.getName(), guide.getIntent().getStringExtra("Intents:extra_redirect"));
        }
    }
}
