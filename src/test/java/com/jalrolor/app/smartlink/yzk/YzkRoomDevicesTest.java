/*
 * Seeds one room, Kitchen on floor 1F, and two devices labelled 1F-Kitchen, logs in, then walks
 * from the device library's smart-device button to the room's device screen. The test checks that
 * the screen shows that room and names its two tabs. It also checks that the device carrying a
 * stored key list appears only on the first tab, and the plain device only on the second. Both
 * tabs are read through the same RecyclerView, so switching tabs must refill that list in place.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.themefavor.MyDeviceLibraryNavigationFragment;
import com.jalrolor.app.smartlink.yzk.ui.activity.YzkRoomDeviceCategoryManageActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.StandIns;

/**
 * Quick guide -> device library -> smart devices with one room: the room's devices screen opens on
 * that room, learned remotes on the first tab and the other devices on the second, each tab named for what it holds.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkRoomDevicesTest {

    @Test
    public void aRoomsDevicesAreSortedIntoTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = YzkUser.create(hosts);
            user.add("room", new JSONObject().put("home_id", "7").put("floor", "1F").put("name", "Kitchen").put("room_id", "r1"));
            // Has ykmessageStr, a list of learned keys, so this is the device expected on the
            // "Remote devices" tab.
            user.add("device.controller", new JSONObject().put("device_mac", "accf23000005").put("device_type", "20")
                    .put("device_protocol_category", 2).put("device_protocol", 1).put("device_name", "TV remote")
                    .put("bxk_label", "1F-Kitchen").put("ykmessageStr", "[{\"key_name\":\"power\"}]"));
            // Has no ykmessageStr; expected on the "Other devices" tab.
            user.add("device.controller", new JSONObject().put("device_mac", "accf23000006").put("device_type", "1")
                    .put("device_protocol_category", 2).put("device_protocol", 1).put("device_name", "Heater").put("bxk_label", "1F-Kitchen"));
            user.login(app);

            Activity library = YzkUser.open(new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", MyDeviceLibraryNavigationFragment.class.getName()), 3);
            // With a single room, this click must start the room's device activity directly, which
            // the next two lines assert.
            library.findViewById(R.id.btn_smart_device3).performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(YzkRoomDeviceCategoryManageActivity.class.getName(), open.getComponent().getClassName());
            Activity room = YzkUser.open(open, 20);
            // Only the end of the header is fixed, so any text placed before the room name still
            // passes.
            assertTrue(((TextView) room.findViewById(R.id.name)).getText().toString().endsWith("Kitchen"));
            TabLayout tabs = room.findViewById(R.id.tabLayout);
            assertEquals("Remote devices", tabs.getTabAt(0).getText().toString());
            assertEquals("Other devices", tabs.getTabAt(1).getText().toString());
            RecyclerView devices = room.findViewById(R.id.listView);
            assertEquals(1, devices.getAdapter().getItemCount());
            // A RecyclerView creates its row views only in a layout pass, which nothing else runs
            // here, so getChildAt(0) needs this hand-made measure and layout.
            devices.measure(0, 0);
            devices.layout(0, 0, 1000, 1000);
            assertEquals("TV remote", ((TextView) devices.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

            // The old devices reference is kept: the tab switch has to reload this same list, and
            // YzkUser.idle(20) gives the reload time to run.
            tabs.getTabAt(1).select();
            YzkUser.idle(20);
            // A second layout pass is needed, or child 0 would still be the TV remote row.
            devices.measure(0, 0);
            devices.layout(0, 0, 1000, 1000);
            assertEquals(1, devices.getAdapter().getItemCount());
            assertEquals("Heater", ((TextView) devices.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        }
    }
}
