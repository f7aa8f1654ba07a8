/*
 * Drives the SmartLink add screen end to end under Robolectric with the main looper paused, so
 * every step that waits on UI or network work is followed by idle or idleUntil. phoneOnWifi sets
 * the phone's network, Wi-Fi, location and permission state through shadows, and it must run
 * before the screen is opened, since the screen reads that state when it starts. The first test
 * checks that the credentials reach the module server and that the device row reaches the cloud.
 * The second checks that the 5 GHz warning clears when the phone moves to a 2.4 GHz frequency.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.addScreenOfChooserRow;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idle;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.HfModuleServer;
import standin.StandIns;

/** Adding a Wi-Fi device by SmartLink from the "+" chooser: the phone's Wi-Fi name and the typed password reach the module, and the module it found is added. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddHFWifiDeviceControllerFragmentTest {

    /** The phone on the Wi-Fi network "HomeNet" (2.4 GHz), location on and granted. */
    public static void phoneOnWifi(Application app) {
        // The same CONNECTED Wi-Fi NetworkInfo is set both as the active network and as the
        // TYPE_WIFI entry, so a lookup by either route sees the phone on Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // 2437 MHz lies in the 2.4 GHz band; the second test overwrites it with 5180 MHz to reach
        // the 5 GHz case.
        shadowOf(info).setFrequency(2437);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Location is switched on and the location permissions granted because Android reports the
        // connected SSID only to apps with location access while location is on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void theModuleLinkedBySmartLinkIsAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The module server listens on port 48899 with MAC ACCF23445566; both resources close at
        // the end of the try block, even when an assertion fails.
        try (StandIns hosts = StandIns.startAll(app); HfModuleServer module = new HfModuleServer(48899, "ACCF23445566", "HF-LPB100").start()) {
            loginWith(app, hosts);
            phoneOnWifi(app);
            FragmentHostActivity add = addScreenOfChooserRow(app, 0);
            // Idling lets the queued main-looper work run, so the screen can read the shadowed
            // Wi-Fi state and fill the SSID field before it is checked.
            idle(5);
            assertEquals("HomeNet", ((EditText) add.findViewById(R.id.connected_wifi_ssid)).getText().toString());
            ((EditText) add.findViewById(R.id.wifi_password)).setText("pass1234");
            ((EditText) add.findViewById(R.id.set_name_input)).setText("Study AC");
            ((EditText) add.findViewById(R.id.bxk_label)).setText("Study");
            // Next starts the link; the test then waits until the cloud's device.controller table
            // holds exactly one row, which marks the end of the flow.
            add.findViewById(R.id.btn_next).performClick();
            idleUntil(() -> hosts.cloud.state().table("device.controller").size() == 1);

            // The module received the typed password as the last field of WSKEY, after WPA2PSK and
            // AES.
            assertEquals("WPA2PSK,AES,pass1234", module.param("WSKEY"));
            JSONObject added = hosts.cloud.state().table("device.controller").get(0);
            // The module announced its MAC in upper case, ACCF23445566, while the cloud row holds
            // it lower-cased as accf23445566.
            assertEquals("accf23445566", added.getString("device_mac"));
            assertEquals("HomeNet", added.getString("ssid"));
            assertEquals("Study AC", added.getString("device_setname"));
        }
    }

    @Test
    public void thePageStaysWhenThePhoneLeavesA5GhzNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts);
            phoneOnWifi(app);
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            // Only the frequency changes, to 5180 MHz in the 5 GHz band; the SSID HomeNet and the
            // rest of phoneOnWifi's state stay as set.
            shadowOf(wifi.getConnectionInfo()).setFrequency(5180);
            FragmentHostActivity add = addScreenOfChooserRow(app, 0);
            idle(5);
            // The latest dialog is the one raised for the 5 GHz network.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());          // "change the Wi-Fi"

            shadowOf(wifi.getConnectionInfo()).setFrequency(2437);
            // The connectivity broadcast prompts the screen to re-read the connection after the
            // frequency is set back to 2437 MHz.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle(5);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The screen must dismiss the dialog and stay open with Next enabled, rather than
            // closing.
            assertFalse(add.isFinishing());
            assertTrue(add.findViewById(R.id.btn_next).isEnabled());
        }
    }
}
