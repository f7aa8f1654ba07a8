package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.StandIns;

/**
 * Job 13: the list of add-device flows. With the home's one remote it becomes the current remote and
 * the IR entry opens the IR add guide; without a remote the entry only tells the user so.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddDeviceListTest {

    private static FragmentHostActivity openList(Application app) {
        Intent intent = new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", AddDeviceQuickGuildFragment.class.getName());
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    @Test
    public void irEntryTakesTheHomeRemoteAndOpensTheIrGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            openList(app).findViewById(R.id.button_ir).performClick();

            assertEquals("accf23000001", ICLickRemoteHelper.currentRemote.mac);
            FragmentHostActivity guide = IclickUser.openNext(app, FragmentHostActivity.class);
            assertEquals(View.VISIBLE, guide.findViewById(R.id.scene_not_ac).getVisibility());
            assertEquals(View.GONE, guide.findViewById(R.id.scene_ac).getVisibility());
        }
    }

    @Test
    public void withoutARemoteTheUserIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts);
            FragmentHostActivity list = openList(app);
            list.findViewById(R.id.button_ir).performClick();
            ShadowLooper.idleMainLooper();

            assertNull(Shadows.shadowOf(app).getNextStartedActivity());
            android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(2131887539), message.getText().toString());
        }
    }
}
