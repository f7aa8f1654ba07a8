package com.jalrolor.app.smartlink.iclick;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.Spinner;
import app.command.ControllerManager;
import iclick.remote.ICLickRemoteHelper;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;
import standin.StandIns;


import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.QrCodeMatchTest;
import org.json.JSONArray;
import standin.BleRemote;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import event.ScanCodeEvent;

/**
 * Job 13g: adding a network bridge shows the bridge guide page for the "network" module; a scanned
 * code that is no bridge of that kind is refused with its message; a network bridge a scanned label names sends its key and shows
 * the remote's answer; a scanned COM module is saved with its serial settings.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddBridgeDeviceTest {

    /** Add list -> network bridge: the guide refuses a code that is no such bridge; a scanned network bridge label opens its page, whose bridge key reaches the remote. */
    @Test
    public void networkBridgeGuideAndAWrongCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:02", "zs_0002")) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000002"));
            Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("BridgeModuleHelper:extra_bridge_type", 2)
                    .putExtra("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
            FragmentHostActivity guide = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            String page = Shadows.shadowOf(UiTestSupport.find(guide.findViewById(R.id.webpage_fragment_container), WebView.class)).getLastLoadedUrl();
            assertTrue(page, page.contains("guide/bridge.html?module=network"));

            ScanCodeEvent scanned = new ScanCodeEvent();
            scanned.source = 2;
            scanned.content = "not a bridge";
            EventBus.getDefault().post(scanned);
            ShadowLooper.idleMainLooper();
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.choose_wifi_bridge_hint1), message.getText().toString());

            scanned.content = "SUPERROOM:R7-2-FA9-2-01:A1B2C3"; // a network bridge's label
            EventBus.getDefault().post(scanned);
            ShadowLooper.idleMainLooper();
            IclickUser.bindServices(app);
            FragmentHostActivity bridge = IclickUser.openNext(app, FragmentHostActivity.class);
            bridge.findViewById(R.id.button_next).performClick();
            IclickUser.waitForBle(() -> bridge.findViewById(R.id.picker_menu) != null && bridge.findViewById(R.id.picker_menu).isShown());
            bridge.findViewById(R.id.picker_menu).performClick();
            ShadowLooper.idleMainLooper();
            android.widget.ListView keys = UiTestSupport.find(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), android.widget.ListView.class);
            assertEquals(18, keys.getAdapter().getCount()); // the label's bridge keys
            keys.performItemClick(null, 0, 0);
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(c -> c.startsWith("12;0/0:55AA"))); // the first key's RF frame
        }
    }

    /** A label scanned by "link a remote" names a network bridge: its bridge key reaches the remote, whose OK and UNDEFINE the page shows. */
    @Test
    public void aScannedNetworkBridgesKeyShowsTheRemotesAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:02", "zs_0002")) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000002"));
            JSONArray keys = new JSONArray().put(new JSONObject().put("key_name", "Light").put("key_index", 110).put("key_code", 110)
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 1).put("value", "55AA0311A1B2C3"))));
            hosts.cloud.state().insert("scan.qrcode", null, new JSONObject().put("qrcode", "SUPERROOM:7-1F-Hall-9-9").put("device_name", "Net bridge")
                    .put("device_type", "20").put("protocol_type", "4009").put("protocol_index", "2").put("ykmessageStr", keys.toString()));
            QrCodeMatchTest.scan(app, "SUPERROOM:7-1F-Hall-9-9");
            IclickUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
            IclickUser.bindServices(app);
            FragmentHostActivity bridge = IclickUser.openNext(app, FragmentHostActivity.class);
            bridge.findViewById(R.id.button_next).performClick();
            IclickUser.waitForBle(() -> bridge.findViewById(R.id.picker_menu) != null && bridge.findViewById(R.id.picker_menu).isShown());

            bridge.findViewById(R.id.picker_menu).performClick(); // its one bridge key goes out once the remote is connected
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> remote.received().contains("12;0/1:55AA0311A1B2C3,"));
            IclickUser.waitForBle(() -> IclickUser.dialogSays(app.getString(2131889556)));
            remote.setUnsupported(12);
            bridge.findViewById(R.id.picker_menu).performClick();
            IclickUser.waitForBle(() -> IclickUser.dialogSays(app.getString(2131887462)));
        }
    }

    /**
     * A COM module's label scanned from the quick guide's "link a remote": past its guide, the module's panel saves its key to
     * the cloud with the picked baud and parity in the frame; a short RF address is refused with its message.
     */
    @Test
    public void aScannedComModuleIsSavedWithThePickedSerialSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
            String label = "SUPERROOM:7-1F-COM-0-0";
            hosts.cloud.state().insert("scan.qrcode", null, new JSONObject().put("qrcode", label).put("device_name", "COM module")
                    .put("device_type", "20").put("device_protocol_category", 4).put("protocol_type", "4009").put("protocol_index", "255"));
            QrCodeMatchTest.scan(app, label);
            IclickUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            page.findViewById(R.id.button_next).performClick(); // past the guide: the module's panel
            ShadowLooper.idleMainLooper();

            ((EditText) page.findViewById(R.id.mac_address)).setText("A0B1C2D3E4F5");
            ((EditText) page.findViewById(R.id.bridge_rf_address)).setText("0307AB");
            page.findViewById(R.id.save_to_cloud).performClick();
            assertEquals(app.getString(R.string.text_rf_address_miss_tips), ShadowToast.getTextOfLatestToast());
            ((EditText) page.findViewById(R.id.bridge_rf_address)).setText("0307AB01");
            ((Spinner) page.findViewById(R.id.baud_rate_spinner)).setSelection(7); // 115200
            ((Spinner) page.findViewById(R.id.data_parity_spinner)).setSelection(0); // 8-O-1: with 115200 the params 80
            page.findViewById(R.id.save_to_cloud).performClick();
            IclickUser.waitFor(() -> hosts.cloud.state().table("device.controller").toString().toUpperCase().contains("55BB01D3E4F5800307AB01"));
        }
    }
}
