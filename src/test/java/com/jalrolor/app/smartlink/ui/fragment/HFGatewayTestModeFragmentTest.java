/*
 * Runs the gateway test mode screen against a module server on port 48899 whose MAC matches the
 * device registered at login, so the screen finds the module on the LAN. Three steps follow in
 * order, each awaited with idleUntil. First the screen reads the module's settings into its
 * fields, then a typed AT command's reply is written to the output view, and finally a confirmed
 * reboot reaches the module. Both servers close at the end of the try block.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.next;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HfModuleServer;
import standin.StandIns;

/** The Wi-Fi gateway test mode (a device menu's factory test): it finds the module on the LAN, reads its settings, runs a typed AT command and restarts it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HFGatewayTestModeFragmentTest {

    @Test
    public void findsTheModuleRunsAnAtCommandAndRestartsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); HfModuleServer module = new HfModuleServer(48899, "accf23112233", "HF-LPB100").start()) {
            // The device's scan code is set to the same model string that the module server
            // reports.
            loginWith(app, hosts, device("accf23112233", "3", 3, 0, "Gateway").put("device_scan_code", "HF-LPB100"));
            HFGatewayTestModeFragment.launch(app, stored("accf23112233"), null);
            FragmentHostActivity screen = next(app);
            EditText sockb = screen.findViewById(R.id.input_set_sockb);
            // The SOCKB field fills only after the module has answered, so the test waits for any
            // text.
            idleUntil(() -> sockb.getText().length() > 0);
            // The shown value must exactly match the module's own SOCKB setting.
            assertEquals(module.param("SOCKB"), sockb.getText().toString());

            ((EditText) screen.findViewById(R.id.command_input)).setText("VER");
            // VER is typed without any prefix; the check is only that the module's reply marker
            // reaches the output.
            screen.findViewById(R.id.button_send_at_command).performClick();
            TextView output = screen.findViewById(R.id.output);
            idleUntil(() -> output.getText().toString().contains("+ok=stand-in"));
            assertTrue(output.getText().toString(), output.getText().toString().contains("+ok=stand-in"));

            screen.findViewById(R.id.button_reboot_module).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The reboot asks for confirmation, and the positive button sends the restart.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> module.restarts() > 0);
            // A single confirmed reboot must reach the module exactly once.
            assertEquals(1, module.restarts());
        }
    }
}
