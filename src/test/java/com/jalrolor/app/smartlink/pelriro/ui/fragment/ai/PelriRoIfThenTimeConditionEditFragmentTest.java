/*
 * Drives the time-condition editor through the shared FragmentHostActivity. The extra_className
 * extra tells the host which fragment to show, and a stored time and weekday flag are passed in as
 * input. The test checks the day boxes shown for that flag, clears them, presses save, and catches
 * the answer the editor posts on the default EventBus as a DeviceChangeEvent. onAnswer keeps that
 * event in a field so the test can read it after the click returns.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import event.DeviceChangeEvent;

/** The hub rule's time condition: what the editor shows for a stored condition and what it answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PelriRoIfThenTimeConditionEditFragmentTest {
    /**
     * Stays null until the editor posts; the assertNotNull after save fails if nothing arrived
     * while this object was registered.
     */
    private DeviceChangeEvent answer;

    @Subscribe
    public void onAnswer(DeviceChangeEvent event) {
        answer = event;
    }

    @Test
    public void repeatingConditionIsShownAndAnsweredInTheRuleFrameFormat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class);
        intent.putExtra("extra_className", PelriRoIfThenTimeConditionEditFragment.class.getName());
        intent.putExtra("IfThen:extra_time", "2024.05.06 07:08");
        intent.putExtra("IfThen:extra_flag", 6); // bits 1 and 2: the first two weekdays
        ActivityController<FragmentHostActivity> controller = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
        FragmentHostActivity activity = controller.get();

        // With flag 6, which is 2 plus 4, the first two children of the day row are checked and
        // the third is not, so box i follows bit i+1.
        LinearLayout days = activity.findViewById(R.id.condition_week_days);
        assertTrue(((CheckBox) days.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) days.getChildAt(1)).isChecked());
        assertTrue(!((CheckBox) days.getChildAt(2)).isChecked());

        // unchecking every day turns the condition into a one-time one
        ((CheckBox) days.getChildAt(0)).setChecked(false);
        ((CheckBox) days.getChildAt(1)).setChecked(false);
        // Registration must come before the click, since the answer is posted while the save click
        // runs. The finally unregisters so the static default bus does not keep this test object
        // if the click throws.
        EventBus.getDefault().register(this);
        try {
            activity.findViewById(R.id.condition_save).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertNotNull(answer);
        assertEquals(R.id.auto_rule_choose_condition, answer.eventId);
        Bundle result = (Bundle) answer.data;
        assertEquals("2024.05.06 07:08", result.getString("IfThen:extra_time"));
        // With both day bits cleared, the flag comes back as 1 rather than 0, while the time
        // string returns unchanged.
        assertEquals(1, result.getInt("IfThen:extra_flag"));
        // Saving also finishes the host activity, not only posting the answer.
        assertTrue(activity.isFinishing());
    }
}
