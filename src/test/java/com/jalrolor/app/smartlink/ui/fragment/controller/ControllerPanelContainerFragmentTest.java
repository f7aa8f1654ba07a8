package com.jalrolor.app.smartlink.ui.fragment.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.AbstractControllerPanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.device.command.DeviceControllerObject;
import standin.StandIns;

/** The control panel host: an indoor AC (protocol 1) gets the AC panel with its controls. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ControllerPanelContainerFragmentTest {

    private static FragmentHostActivity open(Application app, Bundle args) {
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtras(args)
                .putExtra("extra_className", ControllerPanelContainerFragment.class.getName());
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static Fragment panelFor(Application app, int protocol) {
        DeviceControllerObject device = new DeviceControllerObject();
        assertTrue(device.parseJson("{\"device_mac\":\"accf23000001\",\"device_type\":\"1\",\"device_protocol_category\":2,"
                + "\"device_protocol\":" + protocol + ",\"modbus_address\":\"1\"}"));
        FragmentHostActivity host = open(app, AbstractControllerPanelFragment.buildArguments(device));
        Fragment container = host.getContentFragment();
        return container.getChildFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void indoorAcProtocolGetsTheAcPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Fragment ac = panelFor(app, 1);
            assertEquals(MyACControllerPanelFragmentSupportScreenLock.class, ac.getClass());
            assertNotNull(ac.getView().findViewById(R.id.power_toggle_button));
        }
    }
}
