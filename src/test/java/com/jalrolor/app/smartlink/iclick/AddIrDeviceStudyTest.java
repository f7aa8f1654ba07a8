package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKEditStudyCodeModeFragment;
import com.jalrolor.app.smartlink.ui.UiTestSupport;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Job 13a: adding an IR device by learning its codes. "Learn" lists the cloud's categories that can be
 * learned; picking one opens the learning guide for a new device of that category, which goes on to
 * the remote's study page, the first time that day through the learning video (its web page; back held there).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddIrDeviceStudyTest {

    @Test
    public void learnedCategoryOpensTheStudyGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            hosts.cloud.state().insert("iclick.category", null,
                    new JSONObject().put("category_id", "7").put("category_name", "Fan").put("filter", "IRstudy"));
            Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("extra_ir_device_type", -2)
                    .putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName());
            Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get()
                    .findViewById(R.id.button_study_code).performClick();
            FragmentHostActivity categories = IclickUser.openNext(app, FragmentHostActivity.class);
            Rows.tap(categories, 0);

            FragmentHostActivity guide = IclickUser.openNext(app, FragmentHostActivity.class);
            assertEquals(SuperiCLICKEditStudyCodeModeFragment.class.getName(), guide.getIntent().getStringExtra("Intents:extra_redirect"));
            assertEquals("Fan", new JSONObject(guide.getIntent().getStringExtra("Intents:extra_json_query")).getString("device_name"));
            assertEquals(View.VISIBLE, guide.findViewById(R.id.new_ir).getVisibility());

            // the first "start" of the day opens the learning video, its page loaded; back is held there, its button goes on
            guide.findViewById(R.id.start_study_btn).performClick();
            FragmentHostActivity video = IclickUser.openNext(app, FragmentHostActivity.class);
            WebView page = UiTestSupport.find(video.getWindow().getDecorView(), WebView.class);
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.appsite.example/instroduce/v3.html?lang="));
            assertEquals(app.getString(R.string.study_guide_button_title), ((TextView) video.findViewById(R.id.start_study_btn)).getText().toString());
            video.onBackPressed();
            assertFalse(video.isFinishing());
            video.findViewById(R.id.start_study_btn).performClick();
            Intent[] study = new Intent[1];
            IclickUser.waitFor(() -> (study[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(SuperiCLICKEditStudyCodeModeFragment.class.getName(), study[0].getStringExtra("extra_className"));
        }
    }
}
