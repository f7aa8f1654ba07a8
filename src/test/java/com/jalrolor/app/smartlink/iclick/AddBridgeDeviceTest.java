package com.jalrolor.app.smartlink.iclick;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.Spinner;
import app.command.ControllerManager;
import iclick.remote.ICLickRemoteHelper;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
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
 * code that is no bridge of that kind is refused with its message; an MQTT bridge a scanned label names takes a brand's tested keys
 * onto its panel; a network bridge a scanned label names sends its key and shows the remote's answer; a scanned COM module is
 * saved with its serial settings.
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

    /**
     * Labels scanned by "link a remote": an MQTT bridge's picker opens the brand list, whose brand's test codes (a code that
     * does nothing refused) put two keys on its panel, one sent from there to the remote, named by their key words there
     * and in the saved bridge; a network bridge's bridge key reaches the remote, whose OK and UNDEFINE the page shows.
     */
    @Test
    public void aScannedNetworkBridgesKeyShowsTheRemotesAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:02", "zs_0002")) {
            IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")}, IclickUser.remote("Hall", "accf23000002")); // one room: the bridge goes there
            JSONArray link = new JSONArray().put(new JSONObject().put("key_name", "Link").put("key_index", 1).put("key_code", 110) // its bridge key (slot 1): the picker shows only with one
                    .put("key_value", new JSONArray().put(new JSONObject().put("type", 1).put("value", "55AA0311A1B2C4"))));
            hosts.cloud.state().insert("scan.qrcode", null, new JSONObject().put("qrcode", "SUPERROOM:7-1F-Hall-9-4").put("device_name", "MQTT bridge")
                    .put("device_type", "20").put("protocol_type", "4009").put("protocol_index", "4").put("ykmessageStr", link.toString()));
            hosts.cloud.state().insert("cloudcode.usb.pinpai", null, new JSONObject().put("pinpai", "Acme").put("category_ids", "2"));
            hosts.cloud.state().insert("brandandmodel.powercode", null, new JSONObject().put("brand", "Acme").put("category", "2")
                    .put("power", "1/2/0A0B,1/2/0C0D").put("close", "1/2/0E0F"));
            QrCodeMatchTest.scan(app, "SUPERROOM:7-1F-Hall-9-4");
            IclickUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
            IclickUser.bindServices(app);
            FragmentHostActivity mqtt = IclickUser.openNext(app, FragmentHostActivity.class);
            mqtt.findViewById(R.id.button_next).performClick();
            IclickUser.waitForBle(() -> mqtt.findViewById(R.id.picker_menu) != null && mqtt.findViewById(R.id.picker_menu).isShown());
            mqtt.findViewById(R.id.picker_menu).performClick(); // the brand list; the picked brand's test codes
            FragmentHostActivity brands = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.tap(IclickUser.shownRow(brands, R.id.recyclerView, "Acme"));
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            FragmentHostActivity codes = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);
            View send = codes.findViewById(R.id.send_button), yes = codes.findViewById(R.id.yes);
            IclickUser.waitForBle(() -> codes.getSupportFragmentManager().findFragmentByTag("SuperiCLICKBleIRTestCodeModeFragment:iCLICKBaseFragment") == null);
            send.performClick(); // power's first code
            IclickUser.waitForBle(() -> remote.received().contains("12;1/2:0A0B,") && yes.getVisibility() == View.VISIBLE);
            codes.findViewById(R.id.no).performClick(); // it did nothing: its next code goes out
            IclickUser.waitForBle(() -> remote.received().contains("12;1/2:0C0D,") && yes.getVisibility() == View.VISIBLE);
            yes.performClick(); // then close's code
            send.performClick();
            IclickUser.waitForBle(() -> remote.received().contains("12;1/2:0E0F,") && yes.getVisibility() == View.VISIBLE);
            yes.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(2, ((RecyclerView) mqtt.findViewById(R.id.recyclerView2)).getAdapter().getItemCount()); // power and close, on its panel
            int sent = remote.received().size();
            IclickUser.tap(com.jalrolor.app.smartlink.pelriro.Hub.firstRow(mqtt, R.id.recyclerView2));
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // "test"
            IclickUser.waitForBle(() -> remote.received().subList(sent, remote.received().size()).contains("12;1/2:0C0D,")); // power's code
            String learned = app.getString(R.string.device_model_type2_1) + ICLickRemoteHelper.getSeparator();
            IclickUser.shownRow(mqtt, R.id.recyclerView2, learned + "Power"); // the keys read as their words
            IclickUser.shownRow(mqtt, R.id.recyclerView2, learned + "Close");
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

            bridge.findViewById(R.id.picker_menu).performClick(); // its one bridge key goes out to the remote the test codes connected
            IclickUser.waitForBle(() -> remote.received().contains("12;0/1:55AA0311A1B2C3,"));
            IclickUser.waitForBle(() -> IclickUser.dialogSays(app.getString(2131889556)));
            remote.setUnsupported(12);
            bridge.findViewById(R.id.picker_menu).performClick();
            IclickUser.waitForBle(() -> IclickUser.dialogSays(app.getString(2131887462)));
            mqtt.findViewById(R.id.button_save).performClick(); // the MQTT bridge saved: its keys under their words, its page on to its copy page
            IclickUser.waitFor(() -> mqtt.isFinishing() && Shadows.shadowOf(app).peekNextStartedActivity() != null);
            assertTrue(Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("CopyDeviceToRemoteActivity"));
            String saved = hosts.cloud.state().find("device.controller", null, new JSONObject().put("device_setname", "MQTT bridge"), "device_setname")
                    .get(0).getString("ykmessageStr");
            assertTrue(saved, saved.contains("\"" + learned + "Power\"") && saved.contains("\"" + learned + "Close\""));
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
