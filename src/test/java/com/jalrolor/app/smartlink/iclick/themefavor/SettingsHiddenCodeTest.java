package com.jalrolor.app.smartlink.iclick.themefavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.smallgame.RollGameFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 20: on the settings tab a long press on the avatar asks for a code. "95599" shows the hidden
 * options and a second time hides them, "95598" opens the game, any other code changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsHiddenCodeTest {
    private FragmentHostActivity activity;
    private Fragment settings;

    private void enterCode(String code) {
        activity.findViewById(R.id.avater_icon).performLongClick();
        ShadowLooper.idleMainLooper();
        QADKInputDialogFragment dialog = (QADKInputDialogFragment) settings.getChildFragmentManager()
                .findFragmentByTag("iCLICKSettingsFragment:commandCodeInputDialogFragment");
        ((EditText) dialog.getView().findViewById(R.id.input)).setText(code);
        dialog.getView().findViewById(R.id.button_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void code95599TogglesTheHiddenOptionsAndOtherCodesDoNot() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("extra_className", iCLICKSettingsFragment.class.getName());
        activity = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof iCLICKSettingsFragment) {
                settings = f;
            }
        }
        View hidden = activity.findViewById(R.id.hidden_view);
        assertEquals(View.GONE, hidden.getVisibility());

        enterCode("12345");
        assertEquals(View.GONE, hidden.getVisibility());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        enterCode("95599");
        assertEquals(View.VISIBLE, hidden.getVisibility());
        enterCode("95599");
        assertEquals(View.GONE, hidden.getVisibility());

        enterCode("95598");
        Intent game = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RollGameFragment.class.getName(), game.getStringExtra("extra_className"));
    }
}
