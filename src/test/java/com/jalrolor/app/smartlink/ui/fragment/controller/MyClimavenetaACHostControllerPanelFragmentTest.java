package com.jalrolor.app.smartlink.ui.fragment.controller;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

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

/**
 * The control panel of a Climaveneta host (protocol 19, a heat pump with recovery): the container picks the host panel, which
 * shows both setpoint panels; once the unit's state came back, the heat-pump "+" writes the next setpoint into the unit's register.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyClimavenetaACHostControllerPanelFragmentTest {

    @Test
    public void heatPumpPlusWritesTheNextSetpoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            hosts.gateway.setRegister(1, 2, 450); // heat-pump setpoint 45.0 (the block read starts at register 1)
            loginWith(app, hosts, device(hosts.gateway.mac(), "3", 2, 19, "Plant")
                    .put("mainframe_series", "W-W").put("mainframe_type", "Heatpump+Recovery"));
            Bundle args = AbstractControllerPanelFragment.buildArguments(stored(hosts.gateway.mac()));
            args.putString("extra_className", ControllerPanelContainerFragment.class.getName());
            FragmentHostActivity host = open(app, args);
            Fragment panel = host.getContentFragment().getChildFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(MyClimavenetaACHostControllerPanelFragment.class, panel.getClass());
            assertEquals(View.VISIBLE, host.findViewById(R.id.heatpump_panel).getVisibility());
            assertEquals(View.VISIBLE, host.findViewById(R.id.recovery_panel).getVisibility());
            idleUntil(() -> ControllerManager.getInstance().getControllerMap(stored(hosts.gateway.mac())).isFresh());

            host.findViewById(R.id.digit_up).performClick();
            idleUntil(() -> hosts.gateway.registers(1).get(2) != 450);
            assertEquals(Integer.valueOf(460), hosts.gateway.registers(1).get(2));
        }
    }
}
