/*
 * Two tests of the BLE provisioning add page that PelriRoHelper.openAddDevice opens for 6. The
 * first starts an HF module listener on port 48899 and a BLE hub, scans, and picks the hub. It
 * then checks that the page prefilled the phone's SSID and that the typed password reached the
 * module's WSKEY parameter. The second puts the phone on a 5180 MHz network so that the page shows
 * a dialog. It sends the page to the background, switches to 2437 MHz and brings the page back,
 * expecting the dialog gone and the page still open. wifiAt sets the connection info both tests
 * read.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.UUID;

import app.pelriro.PelriRoHelper;
import standin.BleRemote;
import standin.HfModuleServer;
import standin.StandIns;

/**
 * Adding a Wi-Fi device by BLE provisioning (the AI hub's add page): the hub picked in the BLE scan gets the phone's Wi-Fi name
 * and the typed password.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddHFBleWifiDeviceControllerFragmentTest {

    @Test
    public void theHomeNetworkReachesTheHubOverBle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UUID any = UUID.randomUUID();
        // The module answers on port 48899 with MAC ACCF23778899; the BLE hub is a separate
        // remote.
        try (StandIns hosts = StandIns.startAll(app); HfModuleServer module = new HfModuleServer(48899, "ACCF23778899", "HF-LPB100").start();
             BleRemote hub = new BleRemote("C0:11:22:33:44:77", "AI Hub", any, any, any)) {
            // Only the scan and connect permissions are granted here, without the location
            // permissions of the plain BLE add test.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            loginWith(app, hosts, new String[]{"Hall"});
            // The SSID asserted below comes from the Wi-Fi state set here.
            AddHFWifiDeviceControllerFragmentTest.phoneOnWifi(app);
            PelriRoHelper.openAddDevice(app, 6, null);
            FragmentHostActivity add = next(app);
            add.findViewById(R.id.bt_scan_add).performClick();
            FragmentHostActivity scan = next(add);
            // The hub starts advertising only after the scan screen exists.
            hub.start();
            ListView found = scan.findViewById(R.id.ble_device_list);
            idleUntil(() -> found.getAdapter().getCount() > 0);
            found.performItemClick(null, 0, 0);
            idleUntil(scan::isFinishing);

            // The SSID field is prefilled from the phone's connection, not typed by the test.
            assertEquals("HomeNet", ((EditText) add.findViewById(R.id.fragment_add_device_hf_blewifi_ssid)).getText().toString());
            ((EditText) add.findViewById(R.id.fragment_add_device_hf_blewifi_password)).setText("pass1234");
            add.findViewById(R.id.next_btn).performClick();
            // Waits until the module's WSSSID equals HomeNet, which shows the provisioning reached
            // the module.
            idleUntil(() -> "HomeNet".equals(module.param("WSSSID")));
            // The key parameter carries the typed password after WPA2PSK and AES.
            assertEquals("WPA2PSK,AES,pass1234", module.param("WSKEY"));
        }
    }

    @Test
    public void theAddPageStaysWhenThePhoneLeavesA5GhzNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts, new String[]{"Hall"});
            AddHFWifiDeviceControllerFragmentTest.phoneOnWifi(app);
            // 5180 MHz lies in the 5 GHz band; 2437 MHz, used later, lies in the 2.4 GHz band.
            wifiAt(app, 5180);
            PelriRoHelper.openAddDevice(app, 6, null);
            // The page is built from the started intent directly, not through next(), so the
            // controller is kept for pause and resume.
            ActivityController<FragmentHostActivity> page = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // The warning is already showing right after setup, before any user action.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());          // the 5 GHz warning

            page.pause().stop();                                             // to the system's Wi-Fi settings
            wifiAt(app, 2437);
            // The assertions below show the page checks the Wi-Fi again on return and now clears
            // the warning without finishing.
            page.restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(page.get().isFinishing());
        }
    }

    /**
     * Builds a fresh WifiInfo on each call and installs it as the connection info. The SSID stays
     * HomeNet, so only the frequency differs between calls.
     */
    private static void wifiAt(Application app, int frequency) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setFrequency(frequency);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
