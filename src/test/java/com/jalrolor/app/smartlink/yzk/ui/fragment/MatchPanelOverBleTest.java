package com.jalrolor.app.smartlink.yzk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.command.ControllerManager;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddIRDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Matching an air conditioner by learning one key: the IR guide's "AC match" opens the AC match page, "next" connects
 * the remote; tapping the page's key has the remote learn the user's code, which the cloud matches against its
 * library (two remotes here): the page shows how many matched.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MatchPanelOverBleTest {

    @Test
    public void theLearnedCodeIsMatchedByTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String learned = "00" + "11".repeat(36) + "a1b2c3f0"; // a full AC code: its match part a1b2c3 ends in f0
        try (StandIns hosts = StandIns.startAll(app);
             BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001").setLearnedCode(learned)) {
            for (String brand : new String[]{"Acme", "Zeta"}) { // two library remotes send the code the user's remote sends
                hosts.cloud.state().insert("iclick.code", null, new JSONObject().put("pinpai", brand).put("study_code", learned));
            }
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
            Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName())).setup().get()
                    .findViewById(R.id.button_ac_match_code).performClick();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            page.findViewById(R.id.btn_next).performClick();
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> page.findViewById(R.id.skin_view) != null);

            page.findViewById(R.id.skin_view).performClick();
            String twoMatches = app.getString(R.string.text_result_code_count, "2");
            IclickUser.waitForBle(() -> page.findViewById(R.id.tv_codes_count) != null
                    && twoMatches.contentEquals(((TextView) page.findViewById(R.id.tv_codes_count)).getText()));
            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(c -> c.startsWith("15;")));
            assertEquals(twoMatches, ((TextView) page.findViewById(R.id.tv_codes_count)).getText().toString());
        }
    }
}
