/*
 * Walks from a set-top box's channel page to the number-key study and checks that the remote is
 * asked to learn ten keys. Sign-in gives the account the Hall remote and one STB device with an
 * empty key list. The loop makes the remote current and keeps the other device as stb, whose JSON
 * opens the channel page. Adding a channel, accepting the offer and tapping next lead into the
 * study. After its panel appears and its delay passes, ten identical learn commands are expected,
 * and the first key's tag must hold the code the remote returns.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.yzk.ui.fragment.indexremote.tvchannles.IRStbChannelsMainFragment;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 25 (STB channel number keys): a set-top box without its ten number keys asks for them before a favourite channel
 * is added; the number-key study page, once "next" connects the remote, has the remote learn the keys 0-9 one after
 * the other.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StbNumberKeyStudyTest {

    @Test
    public void theTenNumberKeysAreLearnedInTurn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"), new JSONObject().put("device_mac", "accf23000003")
                    .put("device_type", "1").put("device_protocol_category", 2).put("device_protocol", 1).put("device_name", "STB").put("ykmessageStr", "[]"));
            // Any device other than the remote becomes stb. Sign-in gave exactly two devices, so
            // this is the STB, and it is not null when args reads it.
            DeviceControllerObject stb = null;
            for (DeviceControllerObject d : ControllerManager.getInstance().getAllDevicesCopy()) {
                if ("accf23000001".equals(d.mac)) {
                    ICLickRemoteHelper.setCurrentRemote(d);
                } else {
                    stb = d;
                }
            }
            IclickUser.bindServices(app);
            Bundle args = new Bundle();
            // The channel page receives the device as its JSON string under
            // Intents:extra_json_query.
            args.putString("Intents:extra_json_query", stb.json);
            IRStbChannelsMainFragment.start(app, args);
            FragmentHostActivity channels = IclickUser.openNext(app, FragmentHostActivity.class);
            Shadows.shadowOf(channels).clickMenuItem(R.id.menu_add); // no number keys yet: the study is offered
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            AdjustPanFragmentHostActivity page = IclickUser.openNext(app, AdjustPanFragmentHostActivity.class);
            page.findViewById(R.id.btn_next).performClick();
            // setLearnedCode fixes the code the remote returns for a learn request, so a learned
            // key can be checked against that exact value.
            IclickUser.advertiseWhenScanned(remote.setLearnedCode("3000AABBCCDDEEFF11"));
            Fragment study = page.getSupportFragmentManager().getFragments().get(0);
            // Waits until the study fragment has added a child fragment, the panel that holds the
            // key views.
            IclickUser.waitForBle(() -> !study.getChildFragmentManager().getFragments().isEmpty());
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the panel starts 200 ms after it shows
            IclickUser.waitForBle(() -> remote.received().size() >= 10);

            // The whole received list is compared, so exactly ten commands must arrive, each the
            // same text 15;117, and nothing else may be sent.
            assertEquals(Collections.nCopies(10, "15;117"), remote.received());
            // The key1 view carries the DeviceKey named 0 as its tag. Its first value must be the
            // code set on the remote.
            DeviceKey zero = (DeviceKey) study.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.key1).getTag();
            assertEquals("0", zero.name);
            assertEquals("3000AABBCCDDEEFF11", zero.values.get(0).value);
        }
    }
}
