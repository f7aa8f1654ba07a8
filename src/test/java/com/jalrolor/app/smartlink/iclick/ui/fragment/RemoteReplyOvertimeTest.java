/*
 * Checks that an unanswered BLE command ends in the timeout dialog only after its expiry. A silent
 * remote accepts the find command but never replies, and the main looper clock is moved forward in
 * two steps: first short of the expiry, then past it. timeoutShown reads the newest dialog's
 * message to tell whether the timeout text is up.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import standin.BleRemote;
import standin.StandIns;

/**
 * The BLE sender's reply overtime: "find" on a remote that takes the command but never answers ends,
 * once the command's 3 s expiry has passed (and not before), in the page's timeout message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteReplyOvertimeTest {

    /**
     * True only when the latest dialog exists, is still showing, and its android.R.id.message text
     * equals the given text. A missing or dismissed dialog counts as not shown.
     */
    private static boolean timeoutShown(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return false;
        }
        TextView message = d.findViewById(android.R.id.message);
        return message != null && text.contentEquals(message.getText());
    }

    @Test
    public void aReplyThatNeverComesTimesOutAfterTheExpiry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app);
             BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001").setSilent(true)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001"));
            RemoteListTest.rows(RemoteListTest.openList(app)).findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.button_call).performClick();
            IclickUser.advertiseWhenScanned(remote);
            // The clock is not moved until the find command has fully arrived, so the expiry is
            // counted from a command that was really sent.
            IclickUser.waitForBle(() -> remote.received().contains("7;")); // the whole find command went out
            String timeout = app.getString(2131888163);

            // A 2500 ms step stays under the 3 s expiry, so no timeout may show yet. The later 600
            // ms step brings the looper clock to 3100 ms, which is past it.
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
            Thread.sleep(300); // the sender's own thread acts on the clock
            ShadowLooper.idleMainLooper();
            assertFalse(timeoutShown(timeout));
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            IclickUser.waitForBle(() -> timeoutShown(timeout));

            assertEquals(true, timeoutShown(timeout));
        }
    }
}
