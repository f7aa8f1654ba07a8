/*
 * Drives the scene editor under Robolectric's paused looper through one full edit, after a user
 * logs in against the hosts that StandIns starts and the app's services are bound. A save with no
 * name must show the invalid-name toast. Then the scene is named, and one delay step is added
 * through the action sheet and its delay dialog. The second save must close the editor and write a
 * scene row to the cloud host.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.PelriRoSceneEditFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.SceneEditFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * The scene editor as the scene cards open it: saving without a name gets the code's message; a
 * named scene with a delay step from the action sheet's delay chooser is saved to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkSceneEditTest {

    @Test
    public void aSceneWithADelayStepIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Try-with-resources closes every started host when the test ends, even when an assertion
        // fails.
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = YzkUser.create(hosts);
            user.login(app);

            List<ServiceController<?>> services = YzkUser.bindServices(app);
            SceneEditFragment.openSceneEditor(app, new Bundle());
            FragmentActivity editor = YzkUser.open(shadowOf(app).getNextStartedActivity(), 10);
            // No name has been typed yet, so this save must be rejected.
            shadowOf(editor).clickMenuItem(R.string.action_button_save);
            assertEquals(app.getString(R.string.error_invalid_scene_name), ShadowToast.getTextOfLatestToast());

            ((EditText) editor.findViewById(R.id.scene_name)).setText("Night");
            editor.findViewById(R.id.button_add_key).performClick();
            editor.findViewById(R.id.action_delay).performClick();
            // In paused mode, posted work runs only when the looper is idled, so the panel and
            // dialog exist only after this.
            YzkUser.idle(2);
            // Assumes the editor panel is the first child of the activity's first fragment.
            Fragment panel = editor.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
            assertTrue(panel instanceof PelriRoSceneEditFragment);
            // The delay dialog is registered in the panel's parent manager under this tag, so it
            // is looked up there.
            DialogFragment delay = (DialogFragment) panel.getParentFragmentManager()
                    .findFragmentByTag("ActionsEditModePanelFragment_timeDelayChooseDialogFragment");
            delay.getDialog().findViewById(R.id.time_3).performClick();
            delay.getDialog().findViewById(R.id.save_btn).performClick();
            YzkUser.idle(2);
            LinearLayout steps = editor.findViewById(R.id.device_commands_steps_view);
            // Choosing time_3 must add exactly one step row, whose label ends in "5.5s".
            assertEquals(1, steps.getChildCount());
            assertTrue(((TextView) steps.getChildAt(0)).getText().toString().endsWith("5.5s"));

            shadowOf(editor).clickMenuItem(R.string.action_button_save);
            // Saving finishes asynchronously, so the looper is idled up to 200 times, stopping
            // once the editor finishes.
            for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
                YzkUser.idle(1);
            }
            assertTrue(editor.isFinishing());
            JSONObject saved = hosts.cloud.state().table("iclick.scene").get(0);
            assertEquals("Night", saved.getString("scene_name"));
            // Lowercasing lets the check match either hex case in the stored message.
            assertTrue(saved.getString("ykmessageStr").toLowerCase().contains("000b"));
            YzkUser.destroy(services);
        }
    }
}
