package com.jalrolor.app.smartlink.yzk.ui.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import app.command.ControllerManager;
import app.device.command.BrandRecord;
import app.device.edit.ICLICKAddDeviceHelper;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Learning a key on the study page a scanned study device (protocol 4005) opens: "next" connects the
 * remote and shows the key slots; a tap on an empty slot sends the remote the study command, and the
 * code it learned comes back to the panel, which asks for the key's name. Recreated with the page (the phone
 * turned), that name dialog has lost its key and closes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StudyPanelOverBleTest {

    @Test
    public void aTappedEmptyKeyLearnsTheRemotesCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app);
             BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001").setLearnedCode("300001120000ff0000")) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
            BrandRecord device = new BrandRecord();
            device.readFromJson(new JSONObject().put("device_name", "Light").put("device_setname", "Light")
                    .put("protocol_type", "4005").put("protocol_index", "4005").put("device_type", "20"));
            ICLICKAddDeviceHelper.goToAddFragmentFast(app, device, null);
            ActivityController<FragmentHostActivity> pageController =
                    Robolectric.buildActivity(FragmentHostActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
            ShadowLooper.idleMainLooper();
            FragmentHostActivity page = pageController.get();
            page.findViewById(R.id.btn_next).performClick();
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> page.findViewById(R.id.key1) != null);

            page.findViewById(R.id.key1).performClick();
            FragmentManager host = page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
            String nameDialog = "StudyCodeModePanelFragment:TestAndRenameDialogFragment";
            IclickUser.waitForBle(() -> host.findFragmentByTag(nameDialog) != null);
            assertTrue(remote.received().toString(), remote.received().contains("15;117"));
            assertNotNull(host.findFragmentByTag(nameDialog));

            // the phone turns: the system recreates the page and the dialog, which no setter gives its key again
            pageController.recreate();
            ShadowLooper.idleMainLooper();
            FragmentManager recreated = pageController.get().getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
            assertNull(recreated.findFragmentByTag(nameDialog));
        }
    }
}
