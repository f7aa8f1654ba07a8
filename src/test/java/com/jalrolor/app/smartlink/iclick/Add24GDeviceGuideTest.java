package com.jalrolor.app.smartlink.iclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.command.ControllerManager;
import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 13e: adding a 2.4G device starts with its 8-character code; a wrong code is refused with a message. With the
 * code, the guide lists the cloud's 2.4G devices; the picked one's key page saves all its keys, the code behind each.
 * Picked from the IR guide's test codes (no code yet), the key page asks for the address and puts it behind each code.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Add24GDeviceGuideTest {

    private Activity openGuide() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra("extra_className", Add2_4GDeviceQuickGuildFragment.class.getName());
        Activity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        // The main looper is paused, so this runs the posts that the setup queued.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void shortCodeIsRefusedAndTheCodeStepStays() {
        Activity activity = openGuide();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_section).getVisibility());

        // "Start" swaps the first section for the code input.
        activity.findViewById(R.id.start_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.start_section).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.code_input_section).getVisibility());

        ((EditText) activity.findViewById(R.id.code_edit)).setText(" 1234 ");
        // Four digits with spaces around them, short of the eight the code needs.
        activity.findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.invalid_code_id), ShadowToast.getTextOfLatestToast());
        // The guide stays on the code step and never shows the device chooser.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.code_input_section).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.chooser_section).getVisibility());
    }

    /** IR guide -> test codes -> "2.4G devices" -> a device: its key page asks for the address, which follows each code saved. */
    @Test
    public void aListedDevicesKeysCarryTheTypedAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // One room and one remote. The remote is then made current, so the new device has a
            // remote to go under.
            IclickUser.signIn(app, hosts, new JSONObject[]{new JSONObject().put("floor", "1F").put("name", "Hall").put("room_id", "r1")},
                    IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            // The category reached by the IR guide's test codes, filtered "IRtest".
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("category_id", "4005")
                    .put("category_name", "2.4G devices").put("filter", "IRtest"));
            hosts.cloud.state().insert("iclick.xiaolei", null, new JSONObject().put("name", "Lamp")
                    .put("protocol_type", "4005").put("protocol_index", "4006").put("recordId", "l1"));
            // Keys join the device record by recordId "l1". Each key is written as name:code, here
            // Power with code 01234567.
            hosts.cloud.state().insert("iclick.ble", null, new JSONObject().put("recordId", "l1").put("power", "Power:01234567"));
            IclickUser.openHome(app); // the home picked
            Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName())).setup().get()
                    .findViewById(R.id.button_test_code).performClick();
            FragmentHostActivity chooser = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.tap(IclickUser.shownRow(chooser, R.id.recyclerView, "2.4G devices"));
            ShadowLooper.idleMainLooper();
            // The device grid sits in the chooser's second fragment, after the category list.
            RecyclerView grid = chooser.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
            IclickUser.waitFor(() -> grid.getAdapter().getItemCount() > 0);
            // Lays the grid out at a phone size, so its rows exist as children that can be tapped.
            grid.layout(0, 0, 1080, 1920);
            IclickUser.tap(grid.getChildAt(0)); // the cloud's 2.4G device (the list's only one): its key page
            // A one-slot array lets the lambda keep the intent it takes from the queue.
            Intent[] next = new Intent[1];
            IclickUser.waitFor(() -> (next[0] = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null);
            // The key page is started in the activity class its intent names,
            // AdjustPanFragmentHostActivity here.
            Activity page = Robolectric.buildActivity(com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity.class, next[0]).setup().get();
            ShadowLooper.idleMainLooper();

            // No code was entered on this path, so "save" first opens a dialog asking for the
            // address.
            page.findViewById(R.id.button_save).performClick();
            ShadowLooper.idleMainLooper();
            android.app.Dialog address = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((EditText) address.findViewById(R.id.input)).setText("00A5");
            address.findViewById(R.id.button_confirm).performClick();
            JSONObject named = new JSONObject().put("device_name", "Lamp");
            IclickUser.waitFor(() -> !hosts.cloud.state().find("device.controller", null, named, "device_name").isEmpty());
            String keys = hosts.cloud.state().find("device.controller", null, named, "device_name").get(0).getString("ykmessageStr");
            // The typed address follows each key code: 01234567 plus 00A5 gives "0123456700A5".
            assertTrue(keys, keys.contains("0123456700A5"));
        }
    }

    @Test
    public void aCloudDeviceIsSavedWithAllItsKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, new JSONObject[]{new JSONObject().put("floor", "1F").put("name", "Hall").put("room_id", "r1")},
                    IclickUser.remote("Hall remote", "accf23000001")); // one room: the new device goes there
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0)); // the remote the user works with
            hosts.cloud.state().insert("iclick.xiaolei", null, new JSONObject().put("name", "Fan")
                    .put("protocol_type", "4005").put("protocol_index", "4005").put("recordId", "f1"));
            // Speed holds a grouped code, "1/2/0A0B", beside the two plain keys.
            hosts.cloud.state().insert("iclick.ble", null, new JSONObject().put("recordId", "f1")
                    .put("power", "Power:01234567").put("mode", "Mode:89ABCDEF").put("speed", "Speed:1/2/0A0B")); // speed: a grouped key
            // Home, then third-party devices, then the two add buttons lead to the 2.4G guide.
            IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_managethirdpartdevice).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.btn_yz).performClick();
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.choose_add_peripheral_wf_btn).performClick();
            FragmentHostActivity guide = IclickUser.openNext(app, FragmentHostActivity.class);
            guide.findViewById(R.id.start_button).performClick();
            ((EditText) guide.findViewById(R.id.code_edit)).setText("03A1B2C3");
            guide.findViewById(R.id.next_button).performClick();
            ShadowLooper.idleMainLooper();
            IclickUser.tapFirstRow(guide); // the cloud's 2.4G device: its key page
            Intent[] next = new Intent[1];
            IclickUser.waitFor(() -> (next[0] = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null);
            // This path's key page opens in plain FragmentHostActivity.
            FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, next[0]).setup().get();
            ShadowLooper.idleMainLooper();
            IclickUser.advertiseWhenScanned(remote); // the page connects to the remote
            // Waits until the page shows no dialog fragment, so "save" is not pressed under one.
            IclickUser.waitForBle(() -> page.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));

            page.findViewById(R.id.button_save).performClick();
            JSONObject named = new JSONObject().put("device_name", "Fan");
            IclickUser.waitForBle(() -> !hosts.cloud.state().find("device.controller", null, named, "device_name").isEmpty());
            JSONObject fan = hosts.cloud.state().find("device.controller", null, named, "device_name").get(0);
            // Parsing first checks the stored keys form a JSON array.
            String keys = new JSONArray(fan.getString("ykmessageStr")).toString();
            // The code follows each key code: 01234567 plus 03A1B2C3 gives "0123456703A1B2C3".
            assertTrue(keys, keys.contains("\"Power\"") && keys.contains("0123456703A1B2C3"));
            assertTrue(keys, keys.contains("\"Mode\"") && keys.contains("89ABCDEF03A1B2C3"));
            assertTrue(keys, keys.contains("\"Speed\"")); // the grouped key keeps its index; the address's channel key takes a free one
        }
    }
}
