package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomOverviewControlActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import app.command.ControllerManager;
import app.device.command.RoomObject;
import standin.StandIns;

/** The noise meter's mini panel opens the real-time noise report, whose live check shows the level the gateway (9999) answers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkNoiseReportTest {

    @Test
    public void theNoiseReportShowsTheGatewaysLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.start(9999)) {
            StandIns.pointApp(app, hosts);
            // The gateway answers 556 through setRegister(1, 0, ...); the final assertion expects
            // it shown as 55.6dB, that is, divided by ten with one decimal place.
            hosts.gateway.setRegister(1, 0, 556);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // Reports a connected Wi-Fi network as the active one before login, so connectivity
            // checks in the app see it online.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
            YzkUser user = YzkUser.create(hosts);
            user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
            user.add("device.controller", new JSONObject().put("device_mac", "accf23000009").put("device_type", "4")
                    .put("device_protocol_category", 2).put("device_protocol", 79).put("modbus_address", "01").put("device_name", "Noise").put("bxk_label", "1F-Kitchen"));
            user.login(app);
            List<ServiceController<?>> services = YzkUser.bindServices(app);
            RoomObject kitchen = ControllerManager.getInstance().getAllRoomObjectList().get(0);
            // Takes the first room object ControllerManager holds, so login must already have
            // loaded the kitchen; its JSON is passed as the query extra.
            Activity room = YzkUser.open(new Intent(app, YzkRoomOverviewControlActivity.class).putExtra("Intents:extra_json_query", kitchen.json), 30);
            RecyclerView cards = room.findViewById(R.id.common_recycleview);
            // A RecyclerView creates its child views only during layout, so it is measured and
            // laid out by hand in a 1000x3000 box large enough for card 1 to exist.
            cards.measure(0, 0);
            cards.layout(0, 0, 1000, 3000);
            // Child 1, the second card, is the noise device's card; clicking it starts the mini
            // panel, which the next line opens.
            cards.getChildAt(1).performClick();
            Activity miniPanel = YzkUser.open(shadowOf(app).getNextStartedActivity(), 10);
            miniPanel.findViewById(R.id.btn_more_report).performClick();
            Activity report = YzkUser.open(shadowOf(app).getNextStartedActivity(), 10);
            TextView level = report.findViewById(R.id.aqi_level);
            // The live reading arrives asynchronously, so this idles up to 500 single steps and
            // stops as soon as the level text is no longer empty.
            for (int i = 0; i < 500 && level.getText().length() == 0; i++) {
                YzkUser.idle(1);
            }
            // Destroys the bound services before asserting, so they are torn down even when the
            // level check fails.
            YzkUser.destroy(services);
            assertEquals("55.6dB", level.getText().toString());
        }
    }
}
