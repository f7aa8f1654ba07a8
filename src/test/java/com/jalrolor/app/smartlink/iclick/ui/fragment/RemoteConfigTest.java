package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 6: a remote's settings page reads the remote's identity and parameters over BLE, shows the
 * rows it reports, and a switch sets the parameter on the remote.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteConfigTest {

    @Test
    public void reportedParameterIsShownAndSwitchedOnTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "zs_0001")) {
            remote.setFirmware("zs", "B", "V2.0", 2).setParam("BACKLIGHT", "OFF");
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001"));
            FragmentHostActivity list = RemoteListTest.openList(app);
            RecyclerView rows = RemoteListTest.rows(list);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_setting).performClick();
            FragmentHostActivity config = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);

            android.widget.TextView version = config.findViewById(R.id.ota_version_name);
            IclickUser.waitForBle(() -> "V2.0".contentEquals(version.getText())); // each packet waits its 3 s send delay
            View row = config.findViewById(R.id.backlight_row);
            assertEquals(View.VISIBLE, row.getVisibility());
            SwitchCompat backlight = config.findViewById(R.id.backlight_switch);
            assertFalse(backlight.isChecked());
            assertEquals("V2.0", version.getText().toString());

            backlight.performClick();
            IclickUser.waitForBle(() -> "ON".equals(remote.param("BACKLIGHT")));
            assertEquals("ON", remote.param("BACKLIGHT"));
            assertTrue(backlight.isChecked());
        }
    }
}
