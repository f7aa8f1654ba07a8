package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 13e: adding a 2.4G device starts with its 8-character code; a wrong code is refused with a message. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Add24GDeviceGuideTest {

    private Activity openGuide() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("extra_className", Add2_4GDeviceQuickGuildFragment.class.getName());
        Activity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void shortCodeIsRefusedAndTheCodeStepStays() {
        Activity activity = openGuide();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_section).getVisibility());

        activity.findViewById(R.id.start_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.start_section).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.code_input_section).getVisibility());

        ((EditText) activity.findViewById(R.id.code_edit)).setText(" 1234 ");
        activity.findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.invalid_code_id), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.code_input_section).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.chooser_section).getVisibility());
    }
}
