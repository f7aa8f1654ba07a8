package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkSettingsFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings menu's hidden entries: a long press on the logo asks for a code; a wrong code changes
 * nothing, the service code shows the hidden menu and a second time hides it again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkSettingsHiddenMenuTest {

    @Test
    public void serviceCodeOnTheLogoTogglesTheHiddenMenu() {
        Context context = RuntimeEnvironment.getApplication();
        Intent open = new Intent(context, FragmentHostActivity.class)
                .putExtra("extra_className", YzkSettingsFragment.class.getName());
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        View hidden = activity.findViewById(R.id.hidden_view);
        assertEquals(View.GONE, hidden.getVisibility());

        enterCode(activity, "12345");
        assertEquals(View.GONE, hidden.getVisibility());
        enterCode(activity, "95599");
        assertEquals(View.VISIBLE, hidden.getVisibility());
        enterCode(activity, "95599");
        assertEquals(View.GONE, hidden.getVisibility());
    }

    private static void enterCode(FragmentHostActivity activity, String code) {
        activity.findViewById(R.id.logo_left).performLongClick();
        ShadowLooper.idleMainLooper();
        Fragment settings = activity.getContentFragment();
        QADKInputDialogFragment dialog = (QADKInputDialogFragment) settings.getChildFragmentManager()
                .findFragmentByTag("YzkSettingsFragment:commandCodeInputDialogFragment");
        ((EditText) dialog.getView().findViewById(com.melritor.app.kit.R.id.input)).setText(code);
        dialog.getView().findViewById(com.melritor.app.kit.R.id.button_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }
}
