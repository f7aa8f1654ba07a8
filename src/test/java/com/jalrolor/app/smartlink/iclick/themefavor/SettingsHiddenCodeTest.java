package com.jalrolor.app.smartlink.iclick.themefavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/**
 * Job 20: on the home page's settings tab a long press on the avatar asks for a code. "95599" shows
 * the hidden options (developer mode among them: DevelopModeFragmentTest) and a second time hides them, any other code
 * changes nothing ("95598", the game, is YzkRollGameTest's start).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsHiddenCodeTest {
    private AppHomePageActivity activity;
    private Fragment settings;

    /** Opens the settings tab of the signed-in user's home page and returns its fragment. */
    public static Fragment openSettingsTab(AppHomePageActivity home) {
        home.findViewById(R.id.tab_setting).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof iCLICKSettingsFragment) {
                return f;
            }
        }
        throw new AssertionError("no settings tab");
    }

    /** A long press on the avatar, then the code typed into the dialog and confirmed. */
    public static void enterCode(Fragment settings, String code) {
        settings.getView().findViewById(R.id.avater_icon).performLongClick();
        ShadowLooper.idleMainLooper();
        QADKInputDialogFragment dialog = (QADKInputDialogFragment) settings.getChildFragmentManager()
                .findFragmentByTag("iCLICKSettingsFragment:commandCodeInputDialogFragment");
        ((EditText) dialog.getView().findViewById(R.id.input)).setText(code);
        dialog.getView().findViewById(R.id.button_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void code95599TogglesTheHiddenOptionsAndOtherCodesDoNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts);
            activity = IclickUser.openHome(app);
            settings = openSettingsTab(activity);
            View hidden = settings.getView().findViewById(R.id.hidden_view);
            assertEquals(View.GONE, hidden.getVisibility());

            enterCode(settings, "12345");
            assertEquals(View.GONE, hidden.getVisibility());
            assertNull(Shadows.shadowOf(app).getNextStartedActivity());

            enterCode(settings, "95599");
            assertEquals(View.VISIBLE, hidden.getVisibility());
            enterCode(settings, "95599");
            assertEquals(View.GONE, hidden.getVisibility());
        }
    }
}
