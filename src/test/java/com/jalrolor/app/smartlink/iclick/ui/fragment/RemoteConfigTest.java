/*
 * Checks a remote's settings page against a BLE remote that reports firmware and four parameters.
 * The page is opened from the remote list's setting button and filled once the remote is found.
 * Each change made on the page is then read back from the remote's own parameter store, not from
 * the page, so it proves the value was sent. The shared pick helper taps a row, picks a list
 * choice and waits until the row shows the new text. The test also checks that an out-of-range
 * mouse speed sends nothing and leaves the shown speed alone.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 6: a remote's settings page reads the remote's identity and parameters over BLE, shows the
 * rows it reports (a lock-screen time and a channel, and the rows after them), a switch, two
 * lock-screen times and two channels set the parameter on the remote; a mouse speed out of range is refused.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteConfigTest {

    @Test
    public void reportedParameterIsShownAndSwitchedOnTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "zs_0001")) {
            // These four parameters drive the rows checked below. The raw values 5, 1, OFF and 50
            // show as 5 min, Channel 1, an unchecked switch and 50.
            remote.setFirmware("zs", "B", "V2.0", 2).setParam("LOCK_SCREEN_TIME", "5").setParam("2_4G_CH_POINT", "1")
                    .setParam("BACKLIGHT", "OFF").setParam("MOUSE_SPEED", "50");
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001"));
            FragmentHostActivity list = RemoteListTest.openList(app);
            RecyclerView rows = RemoteListTest.rows(list);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_setting).performClick();
            FragmentHostActivity config = IclickUser.openNext(app, FragmentHostActivity.class);
            // Advertising starts only after the page is open, so the page's own scan finds it.
            IclickUser.advertiseWhenScanned(remote);

            TextView version = config.findViewById(R.id.ota_version_name);
            IclickUser.waitForBle(() -> "V2.0".contentEquals(version.getText())); // each packet waits its 3 s send delay
            View row = config.findViewById(R.id.backlight_row);
            assertEquals(View.VISIBLE, row.getVisibility());
            SwitchCompat backlight = config.findViewById(R.id.backlight_switch);
            assertFalse(backlight.isChecked());
            assertEquals("V2.0", version.getText().toString());
            TextView lockTime = config.findViewById(R.id.lock_screen_time_value);
            TextView channel = config.findViewById(R.id.rf433_ch_value);
            TextView mouseSpeed = config.findViewById(R.id.mouse_speed_value);
            assertEquals("5 min", lockTime.getText().toString());
            assertEquals("Channel 1", channel.getText().toString());
            assertEquals("50", mouseSpeed.getText().toString());

            // Toggling sends the new backlight state. The wait reads the remote's stored value, so
            // it ends only once the remote holds ON.
            backlight.performClick();
            IclickUser.waitForBle(() -> "ON".equals(remote.param("BACKLIGHT")));
            assertEquals("ON", remote.param("BACKLIGHT"));
            assertTrue(backlight.isChecked());

            // List index 0 maps to 1 minute and index 1 to 2 minutes, so the stored value is the
            // index plus one.
            pick(config, R.id.lock_screen_time_row, 0, lockTime, "1 min");
            assertEquals("1", remote.param("LOCK_SCREEN_TIME"));
            pick(config, R.id.lock_screen_time_row, 1, lockTime, "2 min");
            assertEquals("2", remote.param("LOCK_SCREEN_TIME"));
            // Channel choices map one to one: index 0 stores 0 and index 3 stores 3.
            pick(config, R.id.rf433_ch_layout, 0, channel, "Channel 0");
            assertEquals("0", remote.param("2_4G_CH_POINT"));
            pick(config, R.id.rf433_ch_layout, 3, channel, "Channel 3");
            assertEquals("3", remote.param("2_4G_CH_POINT"));

            config.findViewById(R.id.mouse_speed_row).performClick();
            ShadowLooper.idleMainLooper();
            // The dialog is found by its fragment tag, since it is not a plain AlertDialog like
            // the list choices.
            QADKInputDialogFragment speed = (QADKInputDialogFragment) config.getSupportFragmentManager()
                    .findFragmentByTag("iCLICKRemoteConfigFragmentMouseSpeedInputDialogFragment");
            ((EditText) speed.getView().findViewById(com.melritor.app.kit.R.id.input)).setText("150");
            // 150 is entered as a speed outside the accepted range.
            speed.getView().findViewById(com.melritor.app.kit.R.id.button_confirm).performClick();
            ShadowLooper.idleMainLooper();
            // The refusal shows as a toast whose text is the string at that numeric resource id.
            assertEquals(app.getString(2131887344), ShadowToast.getTextOfLatestToast());
            // No packet of any kind may name MOUSE_SPEED. The assertion message prints the whole
            // log on failure.
            assertFalse(remote.received().toString(), remote.received().stream().anyMatch(c -> c.contains("MOUSE_SPEED")));
            assertEquals("50", mouseSpeed.getText().toString());
        }
    }

    /** Taps a row, picks choice {@code which} of its list, and waits for the remote's OK to show {@code shown} in the row. */
    private static void pick(FragmentHostActivity config, int row, int which, TextView value, String shown) throws InterruptedException {
        config.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // The row text changes only after the remote answers, so this wait also covers the BLE
        // round trip.
        IclickUser.waitForBle(() -> shown.contentEquals(value.getText()));
    }
}
