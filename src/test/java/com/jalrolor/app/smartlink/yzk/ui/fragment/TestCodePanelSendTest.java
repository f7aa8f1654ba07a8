package com.jalrolor.app.smartlink.yzk.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.command.ControllerManager;
import app.device.command.BrandRecord;
import app.device.edit.ICLICKAddDeviceHelper;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddIRDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Testing codes for a TV: once "next" has connected the remote, the test panel shows the first key
 * of the cloud's test codes, and "send" has the remote emit that code (command 12).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TestCodePanelSendTest {

    @Test
    public void sendHasTheRemoteEmitTheShownCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            // This is the only code row the page can offer. Its protocol_type 2 is the value the
            // TV record below also carries. In the "power" entry, the text before the colon is the
            // key name the panel is awaited to show.
            hosts.cloud.state().insert("iclick.code", null, new JSONObject().put("protocol_type", 2).put("protocol_index", "7")
                    .put("protocol", "01").put("rankcode", "tv:00ff").put("power", "电源:12"));
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            // Only the one remote is signed in, so element 0 of the device list is that remote.
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
            Activity guide = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName())).setup().get();
            BrandRecord tv = new BrandRecord();
            tv.deviceName = "TV";
            tv.setName = "TV";
            tv.protocolType = "2";
            // The iCLICK study-device id starts the test page, and openNext builds the activity
            // that was started.
            ICLICKAddDeviceHelper.goToTestCode(guide, R.id.studyDevice_iCLICK, tv);
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            page.findViewById(R.id.btn_next).performClick();
            // Advertising is switched on after "next" is pressed. The wait ends only when the key
            // name view exists and shows the power entry's name.
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> page.findViewById(R.id.key_name_text) != null
                    && "电源".contentEquals(((TextView) page.findViewById(R.id.key_name_text)).getText()));

            page.findViewById(R.id.send_image_button).performClick();
            // The remote's received list is used as the failure message, so a failing run shows
            // every frame that did arrive.
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(c -> c.startsWith("12;")));
            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(c -> c.startsWith("12;")));
        }
    }

    @Test
    public void theHubsTestPageReloadsOverTheKeyPageOfAWorkingCode() throws Exception {
        try (Hub hub = new Hub(0)) {
            // This is the same TV row as in the first test, with a second key entry "one" added.
            hub.hosts.cloud.state().insert("iclick.code", null, new JSONObject().put("protocol_type", 2).put("protocol_index", "7")
                    .put("protocol", "01").put("rankcode", "tv:00ff").put("power", "电源:12").put("one", "电源:0112"));
            Activity guide = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(hub.app, FragmentHostActivity.class)
                    .putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName())).setup().get();
            BrandRecord tv = new BrandRecord();
            tv.deviceName = "TV";
            tv.setName = "TV";
            tv.protocolType = "2";
            tv.bxkLabel = "Hall"; // the hub's room
            ICLICKAddDeviceHelper.goToTestCode(guide, R.id.studyDevice_PelriRo, tv); // the brand list's study device "Hub"
            // The page is built from the extras of the intent that goToTestCode started.
            FragmentHostActivity page = hub.open(hub.nextStarted().getExtras());
            page.findViewById(R.id.btn_reload).performClick(); // the test panel
            Hub.waitFor(() -> page.findViewById(R.id.key_name_text) != null
                    && "电源".contentEquals(((TextView) page.findViewById(R.id.key_name_text)).getText()));
            page.findViewById(R.id.send_image_button).performClick();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the page sends it 300 ms later
            // "match" only appears after the hub reports it is done, so clicking it any earlier
            // would find a hidden button.
            Hub.waitFor(() -> page.findViewById(R.id.match_button).getVisibility() == View.VISIBLE); // the hub's "done"
            page.findViewById(R.id.match_button).performClick();
            page.findViewById(R.id.confirm_save_button).performClick(); // the code works: its key page
            ShadowLooper.idleMainLooper();
            page.findViewById(R.id.btn_reload).performClick(); // reloads the key page
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // After the code is confirmed, the reload must leave the key-edit panel in
            // panel_container rather than the test panel.
            assertTrue(page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                    .findFragmentById(R.id.panel_container) instanceof DeviceKeyWithStudyEditModePanelFragment);
        }
    }
}
