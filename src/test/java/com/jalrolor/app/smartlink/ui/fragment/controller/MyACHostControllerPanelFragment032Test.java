package com.jalrolor.app.smartlink.ui.fragment.controller;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idle;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.AbstractControllerPanelFragment;

import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.command.ControllerManager;
import standin.StandIns;

/** The AC host panel for protocol 32: it fills once the unit answers its two status queries; "up" then writes the next set temperature. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyACHostControllerPanelFragment032Test {

    @Test
    public void upWritesTheNextSetTemperature() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            hosts.gateway.setRegister(1, 0, 0x41); // off (set temperatures are refused while on), model type 1
            hosts.gateway.setRegister(1, 1, 20);   // set temperature of model type 1
            loginWith(app, hosts, device(hosts.gateway.mac(), "3", 2, 32, "Heat pump"));
            Bundle args = AbstractControllerPanelFragment.buildArguments(stored(hosts.gateway.mac()));
            args.putString("extra_className", ControllerPanelContainerFragment.class.getName());
            FragmentHostActivity host = open(app, args);
            Fragment panel = host.getContentFragment().getChildFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(MyACHostControllerPanelFragment.class, panel.getClass());
            // the unit's answer to the panel's state query is in (the text shows a value before it) and the panel has taken it
            idleUntil(() -> ControllerManager.getInstance().getControllerMap(stored(hosts.gateway.mac())).isFresh());
            idle(1);

            host.findViewById(R.id.control_primary_up_icon).performClick();
            idleUntil(() -> hosts.gateway.registers(1).get(1) != 20);
            assertEquals(Integer.valueOf(21), hosts.gateway.registers(1).get(1));
        }
    }
}
