/*
 * Checks the home page's room overview through Robolectric against the StandIns hosts. Rooms and
 * devices are added to the user's cloud tables, and a register pair is seeded on the gateway for
 * the kitchen's air sensor. After login and service binding, the test finds the
 * HomeRoomOverviewFragment among the home activity's fragments. From there it follows one path:
 * the 1F tiles with the sensor's readings, the floor chooser switching to 2F, the Bedroom tile's
 * intent to YzkRoomOverviewControlActivity, and that screen's scene card intent. The bound
 * services are destroyed at the end, inside the hosts' try block.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.RoomSceneControlFragment;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomOverviewControlActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.HomeRoomOverviewFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import standin.StandIns;

/**
 * The home page's room overview tab: the tiles of the first floor's rooms (a room's temperature and
 * humidity from its sensor's reply), the floor chooser
 * switching to another floor's rooms, and a tile opening that room's control screen with the
 * room's scene card and device cards.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkRoomOverviewTest {

    @Test
    public void roomTilesPerFloorAndTheFloorChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = YzkUser.create(hosts);
            user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
            user.add("room", new JSONObject().put("home_id", "7").put("floor", "2F").put("name", "Bedroom").put("room_id", "r2"));
            user.add("room", new JSONObject().put("home_id", "7").put("floor", "2F").put("name", "Study").put("room_id", "r3"));
            // The heater has its own MAC and no modbus_address. Its bxk_label places it in the 2F
            // Bedroom, which makes it that room's only device card further down.
            user.add("device.controller", new JSONObject().put("device_mac", "accf23000004").put("device_type", "1")
                    .put("device_protocol_category", 2).put("device_protocol", 1).put("device_name", "Heater").put("bxk_label", "2F-Bedroom"));
            // The air sensor uses the gateway's MAC at slave 3 and is labelled for the 1F Kitchen,
            // so the Kitchen tile shows its readings.
            user.add("device.controller", new JSONObject().put("device_mac", hosts.gateway.mac()).put("device_type", "1")
                    .put("device_protocol_category", 2).put("device_protocol", 61).put("modbus_address", "3").put("device_name", "Air")
                    .put("bxk_label", "1F-Kitchen"));
            hosts.gateway.setRegister(3, 4, 24589);      // the kitchen's air sensor (protocol 61, slave 3): humidity 55.9 %,
            hosts.gateway.setRegister(3, 5, 26200);      // temperature 18.4 degrees
            user.login(app);

            List<ServiceController<?>> services = YzkUser.bindServices(app);
            AppHomePageActivity home = Robolectric.buildActivity(AppHomePageActivity.class).setup().get();
            home.findViewById(R.id.tab_favor_home).performClick();
            YzkUser.idle(5);
            // The overview is picked from the home's fragments by type; if several matched, the
            // last one found would be kept.
            HomeRoomOverviewFragment overview = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeRoomOverviewFragment) {
                    overview = (HomeRoomOverviewFragment) f;
                }
            }
            TextView title = overview.getView().findViewById(R.id.room_overview_title);
            RecyclerView tiles = overview.getView().findViewById(R.id.recyclerView);
            assertEquals("1F" + app.getString(R.string.text_room_overview_title), title.getText().toString());
            // Only the Kitchen is on 1F, so there is a single tile.
            assertEquals(1, tiles.getAdapter().getItemCount());
            // Measuring and laying out the RecyclerView makes it bind its tile views; without
            // this, getChildAt(0) would have no child to read.
            tiles.measure(0, 0);
            tiles.layout(0, 0, 1000, 2000);
            TextView temperature = tiles.getChildAt(0).findViewById(R.id.message2);
            // The sensor's reply arrives asynchronously, so the looper is stepped up to 500 times
            // until the temperature text is no longer empty.
            for (int i = 0; i < 500 && temperature.getText().length() == 0; i++) {
                YzkUser.idle(1);
            }
            assertEquals("18.4\u00B0C", temperature.getText().toString());
            assertEquals("55.9%", ((TextView) tiles.getChildAt(0).findViewById(R.id.shidu_input)).getText().toString());

            overview.getView().findViewById(R.id.overview_title_layout).performClick();
            YzkUser.idle(3);
            // The floor chooser is shown as the overview's first child fragment, and its rows live
            // in the dialog's view.
            DialogFragment chooser = (DialogFragment) overview.getChildFragmentManager().getFragments().get(0);
            RecyclerView floors = chooser.getDialog().findViewById(R.id.recyclerview);
            floors.measure(0, 0);
            floors.layout(0, 0, 1000, 1000);
            // Row 1 of the floor list is 2F, as the title assertion after it shows; its two rooms,
            // Bedroom and Study, replace the Kitchen tile.
            floors.getChildAt(1).performClick();
            YzkUser.idle(3);
            assertEquals("2F" + app.getString(R.string.text_room_overview_title), title.getText().toString());
            assertEquals(2, tiles.getAdapter().getItemCount());

            tiles.measure(0, 0);
            tiles.layout(0, 0, 1000, 2000);
            // Tile 0 on 2F is the Bedroom, which the started intent's JSON extra confirms by name.
            tiles.getChildAt(0).findViewById(R.id.layout_bottom).performClick();
            Intent control = shadowOf(app).getNextStartedActivity();
            assertEquals(YzkRoomOverviewControlActivity.class.getName(), control.getComponent().getClassName());
            assertEquals("Bedroom", new JSONObject(control.getStringExtra("Intents:extra_json_query")).getString("name"));

            // the room control screen: the room's scene card (opens the room's scenes), then its device cards
            Activity room = YzkUser.open(control, 30);
            RecyclerView cards = room.findViewById(R.id.common_recycleview);
            cards.measure(0, 0);
            cards.layout(0, 0, 1000, 3000);
            // Two cards: card 0 is the room's scene card and card 1 is the Heater, the only device
            // labelled for this room.
            assertEquals(2, cards.getAdapter().getItemCount());
            assertEquals("Heater", ((TextView) cards.getChildAt(1).findViewById(R.id.device_name)).getText().toString());
            cards.getChildAt(0).performClick();
            Intent scenes = shadowOf(app).getNextStartedActivity();
            assertEquals(RoomSceneControlFragment.class.getName(), scenes.getStringExtra("extra_className"));
            assertEquals("Bedroom", new JSONObject(scenes.getStringExtra("extra_RoomObject_json_query")).getString("name"));
            YzkUser.destroy(services);
        }
    }
}
