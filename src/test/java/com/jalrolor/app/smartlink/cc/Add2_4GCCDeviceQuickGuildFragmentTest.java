package com.jalrolor.app.smartlink.cc;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.bindCenterService;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.next;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.UUID;

import com.jalrolor.app.smartlink.ui.fragment.AddHFWifiDeviceControllerFragmentTest;
import standin.BleRemote;
import standin.HfModuleServer;
import standin.StandIns;

/**
 * The guide of a CC (HDMI-CEC) device, as its device menu opens it: "next" gives the device a 2.4G address, reads the HDMI
 * nodes it found and opens the system diagram with them; a node edited there is shown under its new name, and "save" hands the
 * device its HDMI source list. Its network step hands the phone's Wi-Fi name and a password to the CC device picked in a BLE scan.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Add2_4GCCDeviceQuickGuildFragmentTest {

    @Test
    public void nextAddressesTheDeviceAndOpensTheDiagramOfItsNodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            String mac = hosts.gateway.mac();
            // Two nodes: the TV at physical address 0000 and "Player" at 1000. The diagram should
            // list Player, and the save should send it back.
            hosts.gateway.setCcNodes("[{\"logical_address\":\"00\",\"physical_address\":\"0000\",\"vendor_id\":\"\",\"osd_name\":\"Lounge TV\"},"
                    + "{\"logical_address\":\"04\",\"physical_address\":\"1000\",\"vendor_id\":\"\",\"osd_name\":\"Player\"}]");
            FragmentHostActivity guide = openGuide(app, hosts, mac);
            View nextStep = guide.findViewById(R.id.btn_next_step);

            nextStep.performClick();
            // Clicking "next" only counts once the guide has started the next activity; the
            // address check below depends on that.
            idleUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
            // The address is "02" followed by characters 6 to 11 of the gateway MAC. For example,
            // a MAC "ACCF23A1B2C3" gives "02A1B2C3".
            assertEquals("02" + mac.substring(6, 12), hosts.gateway.ccAddress());
            FragmentHostActivity diagram = next(guide);
            assertEquals(CCSystemArchitectureDiagramFragment.class, diagram.getContentFragment().getClass());
            // Player appears in the first level-2 slot, which is the view the edit below changes.
            TextView player = diagram.findViewById(R.id.level2_slot_1);
            assertEquals("Player", player.getText().toString());

            // tap the node -> "edit" -> a new name -> OK; then "save" hands the source list to the device
            player.performClick();
            tapPopupItem(app.getString(R.string.action_edit));
            // The edit dialog is a child fragment of the diagram, found by a tag made of the two
            // class names.
            androidx.fragment.app.DialogFragment edit = (androidx.fragment.app.DialogFragment) diagram.getContentFragment()
                    .getChildFragmentManager().findFragmentByTag("CCSystemArchitectureDiagramFragment:CCNodeInfoEditDialogFragment");
            ((EditText) edit.getDialog().findViewById(R.id.edit_address)).setText("Blu-ray");
            // OK writes the new name straight into the same slot view, with no reload.
            edit.getDialog().findViewById(R.id.button_ok).performClick();
            assertEquals("Blu-ray", player.getText().toString());
            shadowOf(diagram).clickMenuItem(R.string.action_save);
            // The save runs asynchronously, so the test polls until the gateway holds a source
            // list that names 1000.
            idleUntil(() -> hosts.gateway.ccSources().contains("1000"));
            // The edited Player, at 1000, is the first entry of the list sent to the gateway.
            assertEquals("1000", new JSONArray(hosts.gateway.ccSources()).getJSONObject(0).getString("physical_address"));
            com.jalrolor.app.smartlink.ui.UiTestSupport.idle(20);
            // An androidx AlertDialog still showing after the save counts as an error shown by the
            // page.
            assertTrue("the page showed an error", !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        }
    }

    @Test
    public void aDeviceIsAddedBelowATvWithNoNodesUnderIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            String mac = hosts.gateway.mac();
            // Only the TV: nothing sits below it, so level2_slot_1 is an empty slot that offers
            // "add".
            hosts.gateway.setCcNodes("[{\"logical_address\":\"00\",\"physical_address\":\"0000\",\"vendor_id\":\"00903E\",\"osd_name\":\"Lounge TV\"}]");
            FragmentHostActivity guide = openGuide(app, hosts, mac);
            View nextStep = guide.findViewById(R.id.btn_next_step);
            nextStep.performClick();
            idleUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
            FragmentHostActivity diagram = next(guide);

            // the empty first slot below the TV -> "add playback" -> the new node's edit dialog
            diagram.findViewById(R.id.level2_slot_1).performClick();
            tapPopupItem(app.getString(R.string.action_add_playback_device1));
            // Choosing "add playback" opens the same edit dialog used for existing nodes, under
            // the same tag.
            assertTrue(diagram.getContentFragment().getChildFragmentManager()
                    .findFragmentByTag("CCSystemArchitectureDiagramFragment:CCNodeInfoEditDialogFragment") != null);
        }
    }

    /** Logs in with the gateway's CC device and opens its guide; returns once "next" is enabled. */
    private static FragmentHostActivity openGuide(Application app, StandIns hosts, String mac) throws Exception {
        // The record carries protocol_type 4013 here and in the network test.
        loginWith(app, hosts, device(mac, "20", 8, 0, "CC").put("protocol_type", "4013"));
        bindCenterService(app);
        Bundle args = new Bundle();
        // The guide reads its device from this JSON extra. extra_className names the fragment that
        // the host activity shows.
        args.putString("Intents:extra_json_query", stored(mac).json);
        args.putString("extra_className", Add2_4GCCDeviceQuickGuildFragment.class.getName());
        FragmentHostActivity guide = open(app, args);
        View nextStep = guide.findViewById(R.id.btn_next_step);
        // The guide enables "next" only after loading, so each caller can click it at once.
        idleUntil(nextStep::isEnabled);
        return guide;
    }

    @Test
    public void networkStepHandsTheHomeNetworkToThePickedDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One random UUID fills every UUID argument of both BLE remotes; the test does not depend
        // on its value.
        UUID any = UUID.randomUUID();
        // The module listens on a fixed port here, because no port is passed to the page.
        try (StandIns hosts = StandIns.startAll(app); HfModuleServer module = new HfModuleServer(48899, "ACCF23CC0001", "HF-LPB100").start();
             BleRemote cc = new BleRemote("C0:11:22:33:44:CC", "CC", any, any, any);
             BleRemote nearby = new BleRemote("AC:CF:23:00:00:01", "pl_0001", any, any, any)) {
            // The scan needs all three: the runtime permissions, an enabled adapter and the BLE
            // system feature.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            String mac = hosts.gateway.mac();
            loginWith(app, hosts, device(mac, "20", 8, 0, "CC").put("protocol_type", "4013"));
            // Sets the phone's Wi-Fi, which the network page fills into its name field (checked
            // below as "HomeNet").
            AddHFWifiDeviceControllerFragmentTest.phoneOnWifi(app);
            bindCenterService(app);
            Bundle args = new Bundle();
            args.putString("Intents:extra_json_query", stored(mac).json);
            args.putString("extra_className", Add2_4GCCDeviceQuickGuildFragment.class.getName());
            FragmentHostActivity guide = open(app, args);

            // network step: the phone's Wi-Fi name and a password, a BLE scan for CC devices, the pick gets the credentials
            guide.findViewById(R.id.btn_network_setting).performClick();
            FragmentHostActivity network = next(guide);
            assertEquals("HomeNet", ((EditText) network.findViewById(R.id.fragment_add_device_hf_blewifi_ssid)).getText().toString());
            ((EditText) network.findViewById(R.id.fragment_add_device_hf_blewifi_password)).setText("pass1234");
            network.findViewById(R.id.btn_config_network).performClick();
            FragmentHostActivity scan = next(network);
            nearby.start(); // a remote nearby is heard first; the scan lists only the CC
            cc.start();
            ListView found = scan.findViewById(R.id.ble_device_list);
            idleUntil(() -> found.getAdapter().getCount() > 0);
            // Exactly one entry: the nearby "pl_0001" remote is heard but left out of the list.
            assertEquals(1, found.getAdapter().getCount());
            // Each entry is the device name and its address, separated by a newline.
            assertEquals("CC\nC0:11:22:33:44:CC", found.getAdapter().getItem(0));
            found.performItemClick(null, 0, 0);
            // Up to 200 rounds, leaving the loop early once WSSSID arrives. Each round sleeps 25
            // ms of real time so the module's threads can run, then advances the paused main
            // looper by 50 ms.
            for (int i = 0; i < 200 && !"HomeNet".equals(module.param("WSSSID")); i++) {
                Thread.sleep(25);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            }
            assertEquals("HomeNet", module.param("WSSSID"));
            // The key is stored as auth, encryption and the typed password:
            // "WPA2PSK,AES,pass1234".
            assertEquals("WPA2PSK,AES,pass1234", module.param("WSKEY"));
        }
    }

    /** Taps the item of the shown popup menu (the diagram's androidx PopupMenu) that has this title. */
    private static void tapPopupItem(String title) {
        // Runs pending work so the popup the click opened is attached to a window.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The popup is its own window, so every window's root view is searched, not just the
        // activity's.
        for (View root : android.view.inspector.WindowInspector.getGlobalWindowViews()) {
            ListView items = listIn(root);
            for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                    // The id argument equals the position, and the click runs the menu item's
                    // handler.
                    items.performItemClick(null, i, i);
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Fails the test if no window shows an item with this title.
        throw new AssertionError("no popup item " + title);
    }

    private static ListView listIn(View v) {
        // Depth-first, it returns the first ListView whose adapter has items with a MenuItem
        // first. Lists of other items, such as the BLE scan's strings, are skipped.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0
                && ((ListView) v).getAdapter().getItem(0) instanceof android.view.MenuItem) {
            return (ListView) v;
        }
        // A view that is not a ViewGroup ends the loop at once, so a leaf without a match gives
        // null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
