/*
 * Drives the 2.4G address change against a simulated BLE remote: sign in with one remote, make it
 * the current remote, give Robolectric the app's service binders, open the 2.4G guide and go from
 * its scan button to the address page. The set button is tapped twice: the first tap only starts
 * finding and connecting the remote, which the page shows with a QADKDialogFragment, and the
 * remote advertises only once the app scans. After that dialog is gone, the second tap sends the
 * code. connecting is the probe both steps share.
 */
package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import app.command.ControllerManager;
import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 13e (changing a 2.4G address): the 2.4G guide's "scan" opens the address page; "set address" first finds and
 * connects the remote, then has it send the set-address code with the typed address ("0300" + 4 hex digits).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Modify24GAddressTest {

    /**
     * True while any QADKDialogFragment is attached to the page, which this test reads as the
     * connect step still running.
     */
    private static boolean connecting(FragmentHostActivity page) {
        return page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof QADKDialogFragment);
    }

    @Test
    public void setAddressReachesTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            // Index 0 is the one remote signIn created, since no other devices were given.
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            // Binders must be set before the page tries to connect; otherwise bindService in
            // Robolectric hands the page no service.
            IclickUser.bindServices(app);
            Activity guide = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", Add2_4GDeviceQuickGuildFragment.class.getName())).setup().get();
            guide.findViewById(R.id.scan_button).performClick();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            ((EditText) page.findViewById(R.id.modify24GAddress)).setText("A1B2");
            // the first tap finds and connects the remote; once its dialog is gone, the tap sends
            page.findViewById(R.id.set24GAddress).performClick();
            ShadowLooper.idleMainLooper();
            // Proves the first tap went down the connect path rather than sending at once.
            assertTrue(connecting(page));
            IclickUser.advertiseWhenScanned(remote);
            // waitForBle runs the looper without moving the test clock, so the reply expiry of the
            // BLE exchange cannot fire while the simulated remote answers.
            IclickUser.waitForBle(() -> !connecting(page));
            page.findViewById(R.id.set24GAddress).performClick();
            // The expected payload is the prefix 0200FFFF, then 0300, then the typed A1B2; it is
            // uppercased first so the hex case the app sends does not matter.
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(c -> c.toUpperCase().contains("0200FFFF0300A1B2")));
            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(c -> c.toUpperCase().contains("0200FFFF0300A1B2")));
        }
    }
}
