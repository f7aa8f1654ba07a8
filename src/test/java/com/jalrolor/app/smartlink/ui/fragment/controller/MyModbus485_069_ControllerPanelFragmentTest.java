package com.jalrolor.app.smartlink.ui.fragment.controller;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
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

/** The control panel of a 485 humidity unit (protocol 69): the container picks the humidity panel, which shows the readings the unit answers through the gateway
 * and writes the humidity typed in its dialog to the unit. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyModbus485_069_ControllerPanelFragmentTest {

    @Test
    public void theHumidityPanelShowsTheUnitsReadings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            hosts.gateway.setRegister(1, 4, 253); // target 25.3
            hosts.gateway.setRegister(1, 5, 480); // setpoint 48.0
            loginWith(app, hosts, device(hosts.gateway.mac(), "3", 2, 69, "Cellar"));
            Bundle args = AbstractControllerPanelFragment.buildArguments(stored(hosts.gateway.mac()));
            args.putString("extra_className", ControllerPanelContainerFragment.class.getName());
            FragmentHostActivity host = open(app, args);
            Fragment panel = host.getContentFragment().getChildFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(MyModbus485_069_ControllerPanelFragment.class, panel.getClass());

            TextView target = host.findViewById(R.id.state_text_A);
            idleUntil(() -> "25.3".contentEquals(target.getText()));
            assertEquals("25.3", target.getText().toString());
            assertEquals("48.0", ((TextView) host.findViewById(R.id.value_text_A)).getText().toString());
        }
    }

    @Test
    public void theHumidityDialogWritesTheValueToTheUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            hosts.gateway.setRegister(1, 5, 480);
            loginWith(app, hosts, device(hosts.gateway.mac(), "3", 2, 69, "Cellar"));
            Bundle args = AbstractControllerPanelFragment.buildArguments(stored(hosts.gateway.mac()));
            args.putString("extra_className", ControllerPanelContainerFragment.class.getName());
            FragmentHostActivity host = open(app, args);
            Fragment panel = host.getContentFragment().getChildFragmentManager().findFragmentById(R.id.content_frame);
            idleUntil(() -> ControllerManager.getInstance().getControllerMap(stored(hosts.gateway.mac())).isFresh());

            host.findViewById(R.id.fan_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) panel.getChildFragmentManager().getFragments().get(0);
            ((EditText) dialog.requireView().findViewById(R.id.humidity_value)).setText("55");
            dialog.requireView().findViewById(R.id.dialog_ok).performClick();
            idleUntil(() -> hosts.gateway.registers(1).get(5) != 480);
            assertEquals(Integer.valueOf(550), hosts.gateway.registers(1).get(5));
        }
    }
}
