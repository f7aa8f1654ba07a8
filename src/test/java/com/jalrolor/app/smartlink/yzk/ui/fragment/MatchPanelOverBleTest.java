package com.jalrolor.app.smartlink.yzk.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import app.command.ControllerManager;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddIRDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Matching a remote by learning its keys: the IR guide's "match" opens the match page, "next" connects
 * the remote and shows the keys to learn; tapping the first one asks the remote to learn a code for matching.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MatchPanelOverBleTest {

    @Test
    public void theFirstMatchKeyAsksTheRemoteToLearn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
            Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName())).setup().get()
                    .findViewById(R.id.button_ac_match_code).performClick();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            page.findViewById(R.id.btn_next).performClick();
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> page.findViewById(R.id.key_1) != null);

            page.findViewById(R.id.key_1).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the progress bar moves to the key, then learning starts
            IclickUser.waitForBle(() -> remote.received().contains("15;115"));
            assertTrue(remote.received().toString(), remote.received().contains("15;115"));
        }
    }
}
