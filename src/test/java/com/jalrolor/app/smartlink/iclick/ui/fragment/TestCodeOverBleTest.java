/*
 * Starts the test-code page for a TV brand from the add-device guide, taps next, and checks that
 * once the current remote connects over BLE the page shows the no-code error, because the cloud
 * holds no codes for the brand. The remote is made current and services are bound before the guide
 * activity is built.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.command.ControllerManager;
import app.device.command.BrandRecord;
import app.device.edit.ICLICKAddDeviceHelper;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddIRDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 15 (testing codes): the test page's "next" connects the current remote over BLE and then shows
 * the code test panel, which asks the cloud for the brand's codes (none here: its message shows).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TestCodeOverBleTest {

    @Test
    public void nextConnectsTheRemoteAndOpensTheTestPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            // get(0) is the remote here, because sign-in gave only that one device.
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
            Activity guide = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName())).setup().get();
            // A minimal BrandRecord: device and set name TV, protocol type 2. goToTestCode opens
            // the test page from the guide activity with it.
            BrandRecord tv = new BrandRecord();
            tv.deviceName = "TV";
            tv.setName = "TV";
            tv.protocolType = "2";
            ICLICKAddDeviceHelper.goToTestCode(guide, R.id.studyDevice_iCLICK, tv);
            FragmentHostActivity test = IclickUser.openNext(app, FragmentHostActivity.class);
            test.findViewById(R.id.btn_next).performClick();
            // The firmware fields are set on the remote before it advertises, so the connection
            // that next starts finds them already in place.
            IclickUser.advertiseWhenScanned(remote.setFirmware("pl", "A", "V1.0", 1));

            String noCode = app.getString(R.string.error_no_code);
            // status_text may not exist until the panel is shown. The wait therefore checks that
            // the view exists before comparing its text.
            IclickUser.waitForBle(() -> test.findViewById(R.id.status_text) != null
                    && noCode.contentEquals(((TextView) test.findViewById(R.id.status_text)).getText()));
            assertEquals(noCode, ((TextView) test.findViewById(R.id.status_text)).getText().toString());
        }
    }
}
