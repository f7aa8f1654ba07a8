package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.addScreenOfChooserRow;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idle;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import org.json.JSONObject;

import standin.HfModuleServer;
import standin.StandIns;
import android.app.ProgressDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a Wi-Fi device in AP mode from the "+" chooser's Wi-Fi row and its SmartLink screen's menu: the page lists the module's
 * access point (the name the row gives), the phone joins it, finds the
 * module there and hands it the home network's name and password by AT commands, then restarts it; once the phone is back
 * on the home network and the module answers there, the device is added to the account with the name and room typed on the page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddAPHFWifiDeviceControllerFragmentTest {

    private static ScanResult scanResult(String ssid, String bssid, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = capabilities;
        r.frequency = 2437;
        r.level = -50;
        return r;
    }

    @Test
    public void theHomeNetworkReachesTheModuleInApMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); HfModuleServer module = new HfModuleServer(48899, "ACCF23445566", "HF-LPB100").start()) {
            loginWith(app, hosts);
            AddHFWifiDeviceControllerFragmentTest.phoneOnWifi(app);
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi.getConnectionInfo()).setBSSID("aa:bb:cc:00:00:01");
            shadowOf(wifi).setScanResults(Arrays.asList(scanResult("HomeNet", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP][ESS]"),
                    scanResult("HF-LPB100", "ac:cf:23:44:55:66", "[ESS]")));
            FragmentHostActivity smartLink = addScreenOfChooserRow(app, 0);

            shadowOf(smartLink).clickMenuItem(R.string.nav_ap_smart_link);
            FragmentHostActivity ap = next(smartLink);
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            idle(3);
            Spinner accessPoints = ap.findViewById(R.id.aphf_device_ap_list);
            assertEquals(1, accessPoints.getCount()); // the module's access point, not the home network
            accessPoints.setSelection(0);
            idle(3);
            ((EditText) ap.findViewById(R.id.aphf_device_controller_password)).setText("pass1234");
            ((EditText) ap.findViewById(R.id.set_name_input)).setText("Porch AC");
            ((EditText) ap.findViewById(R.id.bxk_label)).setText("Porch");
            ap.findViewById(R.id.btn_add_device_controller_confirm).performClick();
            idle(5);

            // the phone joined the device's access point
            shadowOf(wifi.getConnectionInfo()).setSSID("HF-LPB100");
            NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, joined));
            for (int i = 0; i < 4 && module.restarts() == 0; i++) {
                idleUntil(() -> module.restarts() > 0);
            }

            assertEquals("STA", module.param("WMODE"));
            assertEquals("HomeNet", module.param("WSSSID"));
            assertEquals("WPA2PSK,AES,pass1234", module.param("WSKEY"));
            assertEquals(1, module.restarts());
            // the module took the reset: the page waits for it to restart
            String restarting = app.getString(R.string.wait_device_restart_message);
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
                    && restarting.contentEquals(((ShadowAlertDialog) Shadow.extract(ShadowDialog.getLatestDialog())).getMessage()));
            assertEquals(restarting, ((ShadowAlertDialog) Shadow.extract(ShadowDialog.getLatestDialog())).getMessage().toString());

            // the phone is back on the home network, where the restarted module answers: the device is added to the account
            shadowOf(wifi.getConnectionInfo()).setSSID("HomeNet");
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, joined));
            idleUntil(ap::isFinishing);
            assertEquals(true, ap.isFinishing());
            JSONObject added = hosts.cloud.state().table("device.controller").get(0);
            assertEquals("accf23445566", added.getString("device_mac"));
            assertEquals("Porch AC", added.getString("device_setname"));
            assertEquals("Porch", added.getString("bxk_label"));
        }
    }
}
