package com.jalrolor.app.smartlink.iclick.choose.activitytemplate;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.choose.activitytemplate.light.LightActivityTemplateExampleFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Job 18: the quick guide's "smart config" (with the home's one remote taken as current) leads to
 * the one-key template categories; the template picked opens its example page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OneKeyTemplateChooseTest {

    @Test
    public void pickedTemplateOpensItsExample() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001"));
            IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_smartconfig).performClick();
            FragmentHostActivity menu = IclickUser.openNext(app, FragmentHostActivity.class);
            menu.findViewById(R.id.newLanButton).performClick();
            FragmentHostActivity categories = IclickUser.openNext(app, FragmentHostActivity.class);

            categories.findViewById(R.id.scene_media).performClick();
            categories.findViewById(R.id.btn_next_step).performClick();
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(LightActivityTemplateExampleFragment.class.getName(), next.getStringExtra("extra_className"));
        }
    }
}
