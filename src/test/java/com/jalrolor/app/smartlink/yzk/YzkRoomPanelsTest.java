package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.iCLICKWelcomeActivity;
import com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomOverviewControlActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RoomIRACS1ControllerPanelFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkControllerPanelContainerFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkRoomOverviewNuantongDeviceMiniControlPanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import app.device.command.DeviceKey;
import app.util.ByteUtils;
import app.device.command.RoomObject;
import ir.zendebex.IrAcPanelView;
import app.command.ControllerManager;
import com.jalrolor.app.smartlink.widget.devicecheck.ACPanelDeviceView;
import standin.StandIns;

/**
 * The room control screen (as a room tile opens it): a gateway AC card opens the panel container
 * with the protocol's panel; a card of another device type opens the heating mini panel; a learned
 * AC remote's card opens the IR-AC panel bound to the room's hub, whose home-screen shortcut
 * starts the app on that device.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkRoomPanelsTest {

    @Test
    public void aGatewayAcCardOpensThePanelContainer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Intent panel = tapTheOnlyCard(hosts, app, heater("1"));
            assertEquals(YzkControllerPanelContainerFragment.class.getName(), panel.getStringExtra("extra_className"));
            FragmentHostActivity host = YzkUser.open(panel, 10);
            assertEquals("1F-Kitchen", host.getTitle().toString());
            Fragment container = host.getContentFragment();
            Fragment protocolPanel = container.getChildFragmentManager().findFragmentById(R.id.panel_content_container);
            assertEquals(YzkControllerPanelContainerFragment.createControllerPanelFragment(1).getClass(), protocolPanel.getClass());
        }
    }

    @Test
    public void aHeatingCardOpensTheMiniPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Intent panel = tapTheOnlyCard(hosts, app, heater("4"));
            assertEquals(YzkRoomOverviewNuantongDeviceMiniControlPanelFragment.class.getName(), panel.getStringExtra("extra_className"));
            Activity host = YzkUser.open(panel, 10);
            assertEquals("Heater", ((TextView) host.findViewById(R.id.common_title_text)).getText().toString());
            ViewGroup controls = host.findViewById(R.id.common_container);
            assertTrue(controls.getChildAt(0) instanceof ACPanelDeviceView);
        }
    }

    @Test
    public void aLearnedAcCardOpensTheIrAcPanelOnTheRoomsHub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject ac = new JSONObject().put("device_mac", "accf23000007").put("device_type", "20").put("device_protocol_category", 2)
                    .put("protocol_type", "1").put("device_name", "Kitchen AC").put("ykmessageStr", AC_KEYS);
            Intent panel = tapTheOnlyCard(hosts, app, ac, hub());
            assertEquals(RoomIRACS1ControllerPanelFragment.class.getName(), panel.getStringExtra("extra_className"));
            assertEquals("accf23000008", new JSONObject(panel.getStringExtra("extra_irAndRF433Gateway")).getString("device_mac"));
            Activity host = YzkUser.open(panel, 10);
            assertEquals("Kitchen AC", host.getTitle().toString());
            assertTrue(((ViewGroup) host.findViewById(R.id.main)).getChildAt(0) instanceof IrAcPanelView);
            // the mode icon follows the code's mode byte (byte 10; 00 is auto), the fan its fan byte (byte 5)
            assertEquals(R.drawable.ir_ac_auto, shadowOf(((android.widget.ImageView) host.findViewById(R.id.mode_icon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void theAcPanelsHomeScreenShortcutOpensTheAppOnThatDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Intent panel = tapTheOnlyCard(hosts, app, new JSONObject().put("device_mac", "accf23000007").put("device_type", "20")
                    .put("device_protocol_category", 2).put("protocol_type", "1").put("device_name", "Kitchen AC")
                    .put("ykmessageStr", AC_KEYS), hub());
            FragmentHostActivity host = YzkUser.open(panel, 10);
            shadowOf(app).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
            shadowOf(host).clickMenuItem(R.string.action_shortcut);
            List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
            assertEquals(1, pinned.size());
            Intent shortcut = pinned.get(0).getIntent();
            assertEquals(iCLICKWelcomeActivity.class.getName(), app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);

            shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                    android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
            Robolectric.buildActivity(iCLICKWelcomeActivity.class, shortcut).setup();
            YzkUser.idle(2);
            Intent home = shadowOf(app).getNextStartedActivity();
            assertEquals(AppHomePageActivity.class.getName(), home.getComponent().getClassName());
            long sid = new JSONObject(panel.getStringExtra("Intents:extra_json_query")).getLong("record_id");
            assertEquals(sid, new JSONObject(home.getStringExtra("DeviceShortcutObject:Shortcut_info")).getLong("sid"));
        }
    }

    @Test
    public void aLearnedAcPanelKeyReachesTheHubAsTheAcFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Intent panel = tapTheOnlyCard(hosts, app, new JSONObject().put("device_mac", "accf23000007").put("device_type", "20")
                    .put("device_protocol_category", 2).put("protocol_type", "1").put("device_name", "Kitchen AC")
                    .put("ykmessageStr", AC_KEYS), hub());
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            try {
                Activity host = YzkUser.open(panel, 10);
                host.findViewById(R.id.power).performClick(); // power on: the base code with its power byte set
                String frame = ir.prinorix.AcIrCode.fromBaseCode("300100001A02" + "00".repeat(26)).buildKey(2, -1).values.get(0).value;
                boolean sent = false;
                for (int i = 0; i < 200 && !sent; i++) {
                    YzkUser.idle(1);
                    for (byte[] f : hosts.gateway.received()) {
                        sent |= ByteUtils.bytesToHex(f, "").toUpperCase().contains(frame.toUpperCase());
                    }
                }
                assertTrue(frame, sent);
            } finally {
                YzkUser.destroy(services);
            }
        }
    }

    /** A learned AC's key list: its one mode key holds the AC's base code (26 degrees, mode byte 2). */
    private static final String AC_KEYS = "[{\"key_name\":\"mode\",\"key_index\":1,\"key_code\":1,\"key_value\":[{\"type\":"
            + DeviceKey.TYPE_MODE + ",\"format\":" + DeviceKey.FORMAT_FILE + ",\"value\":\"300100001A02" + "00".repeat(26) + "\"}]}]";

    private static JSONObject hub() throws Exception {
        return new JSONObject().put("device_mac", "accf23000008").put("device_type", "3").put("device_protocol_category", 2)
                .put("device_protocol", 64).put("device_name", "Hub");
    }

    private static JSONObject heater(String deviceType) throws Exception {
        return new JSONObject().put("device_mac", "accf23000004").put("device_type", deviceType)
                .put("device_protocol_category", 2).put("device_protocol", 1).put("device_name", "Heater");
    }

    /** The kitchen with the given devices; taps the first device card on the room control screen. */
    private static Intent tapTheOnlyCard(StandIns hosts, Application app, JSONObject... devices) throws Exception {
        YzkUser user = YzkUser.create(hosts);
        user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
        for (JSONObject device : devices) {
            user.add("device.controller", device.put("bxk_label", "1F-Kitchen"));
        }
        user.login(app);
        List<ServiceController<?>> services = YzkUser.bindServices(app);
        RoomObject kitchen = ControllerManager.getInstance().getAllRoomObjectList().get(0);
        Activity room = YzkUser.open(new Intent(app, YzkRoomOverviewControlActivity.class)
                .putExtra("Intents:extra_json_query", kitchen.json), 30);
        RecyclerView cards = room.findViewById(R.id.common_recycleview);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 3000);
        cards.getChildAt(1).performClick();
        YzkUser.destroy(services);
        return shadowOf(app).getNextStartedActivity();
    }
}
