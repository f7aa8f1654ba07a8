/*
 * Sends a Wi-Fi name and password from the UDP config screen to a module server on port 48899 and
 * checks what the module received and the result dialog. The logged-in device's mac matches the
 * module's, which is what links the account's device to the module that answers.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import standin.HfModuleServer;
import standin.StandIns;

/** Sending the Wi-Fi name and password to the account's Wi-Fi devices (Me › UDP config): the module takes them and the result lists it as received. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WifiDeviceControllerUdpConfigFragmentTest {

    @Test
    public void theWifiCredentialsReachTheModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); HfModuleServer module = new HfModuleServer(48899, "accf23112233", "HF-LPB100").start()) {
            // The device's mac matches the module server's, so its name and mac appear in the
            // result.
            loginWith(app, hosts, device("accf23112233", "1", 1, 1, "Bedroom AC"));
            Bundle args = new Bundle();
            args.putString("extra_className", WifiDeviceControllerUdpConfigFragment.class.getName());
            FragmentHostActivity screen = open(app, args);
            ((EditText) screen.findViewById(R.id.ssid_input)).setText("HomeNet");
            ((EditText) screen.findViewById(R.id.wifi_password)).setText("pass1234");
            // The send button opens a confirm dialog, and the transfer starts only when its
            // positive button is clicked.
            screen.findViewById(R.id.send_config).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits until the module has the SSID and a result dialog is showing, since the
            // transfer and its result come asynchronously.
            idleUntil(() -> "HomeNet".equals(module.param("WSSSID")) && ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());

            // The password reaches the module inside the WSKEY value, after the WPA2PSK and AES
            // fields.
            assertEquals("WPA2PSK,AES,pass1234", module.param("WSKEY"));
            TextView result = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            // The result message names the device as its name followed by its mac in brackets.
            assertTrue(result.getText().toString(), result.getText().toString().contains("Bedroom AC[accf23112233]"));
        }
    }
}
