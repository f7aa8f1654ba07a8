/*
 * Robolectric tests that run the BLE-device add guide in FragmentHostActivity for a signed-in user
 * whose one remote is made current. Each test signs in, sets the current remote from
 * ControllerManager's device list, and then calls passIntro, which taps through the two intro
 * buttons. One test seeds a BLE device type in the cloud and expects the chooser with that type in
 * its first row. The other gives the remote a classic keymap and expects the refusal toast, with
 * the code input section still shown.
 */
package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.shadows.ShadowToast;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import app.command.ControllerManager;
import iclick.remote.ICLickRemoteHelper;
import standin.StandIns;

/**
 * Job 13f: adding a BLE device. Past the intro, a remote that can drive BLE devices lists the cloud's
 * BLE device types; a classic remote is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddBleDeviceTest {

    /**
     * The guide fragment reaches the host by class name under extra_className; setup() takes the
     * activity through create, start and resume before the first tap.
     */
    private static FragmentHostActivity passIntro(Application app) {
        Intent intent = new Intent(app, FragmentHostActivity.class)
                .putExtra("extra_className", AddBLEDeviceQuickGuildFragment.class.getName());
        FragmentHostActivity guide = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        guide.findViewById(R.id.start_button).performClick();
        // With the looper paused, work a tap posts to the main thread runs only when idled, so
        // without this the next button may not be on screen yet.
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.intro_next_button).performClick();
        ShadowLooper.idleMainLooper();
        return guide;
    }

    @Test
    public void bleDeviceTypesAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            // Seeds one BLE device type; its name is what the first chooser row must show.
            hosts.cloud.state().insert("iclick.xiaolei", null,
                    new JSONObject().put("name", "BLE bulb").put("protocol_type", "4010"));
            // get(0) takes the first device after sign-in; an empty device list would throw here.
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            FragmentHostActivity guide = passIntro(app);

            assertEquals(View.VISIBLE, guide.findViewById(R.id.chooser_section).getVisibility());
            assertEquals(View.GONE, guide.findViewById(R.id.code_input_section).getVisibility());
            View row = Hub.firstRow(guide);
            assertEquals("BLE bulb", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
    }

    @Test
    public void aClassicRemoteIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject classic = IclickUser.remote("Old remote", "accf23000002")
                    .put("keymap", new JSONObject().put("device_info", "pl-classic-V1.0-1").toString());
            IclickUser.signIn(app, hosts, classic);
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            FragmentHostActivity guide = passIntro(app);

            assertEquals(app.getString(R.string.error_add_ir_not_support), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, guide.findViewById(R.id.code_input_section).getVisibility());
        }
    }
}
