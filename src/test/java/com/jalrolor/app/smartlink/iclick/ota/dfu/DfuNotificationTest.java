/*
 * Checks where a tap on the DFU service's notification leads. A subclass exposes the service's
 * notification target, and that activity is then built and set up; it must start the welcome
 * activity and finish itself.
 */
package com.jalrolor.app.smartlink.iclick.ota.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.melritor.app.kit.ui.activity.CheckHomeNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Tapping the firmware-update notification of iCLICKDfuService brings the user back into the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // iCLICKApplication is not in the build yet
public class DfuNotificationTest {

    /**
     * Subclassed only to reach getNotificationTarget, which the test calls directly without
     * starting the service.
     */
    static class ExposedDfuService extends iCLICKDfuService {
        Class<? extends Activity> target() {
            return getNotificationTarget();
        }
    }

    @Test
    public void notificationTapOpensTheAppFromItsLauncher() {
        Class<? extends Activity> target = new ExposedDfuService().target();
        assertEquals(CheckHomeNotificationActivity.class, target);

        Activity activity = Robolectric.buildActivity(target, new Intent()).setup().get();

        // The application shadow records the activity that the target started during setup; this
        // takes the next one.
        Intent started = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.jalrolor.app.smartlink.iclick.iCLICKWelcomeActivity", started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
