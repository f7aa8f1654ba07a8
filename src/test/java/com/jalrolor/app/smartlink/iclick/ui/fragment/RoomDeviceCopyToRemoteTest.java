/*
 * Copies a learned device from a room to the user's remote over BLE and checks what the remote
 * received. Sign-in creates one room, the Hall remote and a TV device labelled with that room. The
 * Hall remote is then made current and services are bound before any page opens. The library page
 * leads to the room page, whose copy button opens the copy activity. Confirming its dialog starts
 * the work, the remote advertises once scanned, and the test waits for the status text to read the
 * done string.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.themefavor.MyDeviceLibraryNavigationFragment;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 10 (device sync): a room's learned remote is copied, after the confirmation, to the user's remote over BLE
 * with its keys; the screen says it is done.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomDeviceCopyToRemoteTest {

    @Test
    public void aLearnedRemoteIsCopiedToTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            // One key, Power at index 1, with a single raw value. The key list is put into
            // ykmessageStr as a JSON string, not as a nested array.
            JSONArray keys = new JSONArray().put(new JSONObject().put("key_name", "Power").put("key_index", 1)
                    .put("key_value", new JSONArray().put(new JSONObject().put("value", "3000AABBCCDDEEFF11"))));
            // The device's bxk_label 1F-Kitchen is the room's floor and name joined by a hyphen,
            // matching the room entry given just before it.
            IclickUser.signIn(app, hosts, new JSONObject[]{new JSONObject().put("floor", "1F").put("name", "Kitchen").put("room_id", "r1")},
                    IclickUser.remote("Hall", "accf23000001"), new JSONObject().put("device_type", "20").put("device_protocol_category", 2)
                            .put("device_mac", "accf23000005").put("device_name", "TV").put("bxk_label", "1F-Kitchen").put("ykmessageStr", keys.toString()));
            // Scans every controller for the Hall remote's mac. Only that one is set as current,
            // and the other devices are left alone.
            for (DeviceControllerObject d : ControllerManager.getInstance().getAllDevicesCopy()) {
                if ("accf23000001".equals(d.mac)) {
                    ICLickRemoteHelper.setCurrentRemote(d); // the remote the user works with
                }
            }
            IclickUser.bindServices(app);
            // The library page is built directly, with the library fragment's class name passed as
            // extra_className.
            Activity library = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", MyDeviceLibraryNavigationFragment.class.getName())).setup().get();
            library.findViewById(R.id.btn_smart_device3).performClick();
            ShadowLooper.idleMainLooper();
            // The room page is only requested by intent. The test takes that intent, loads the
            // class it names, checks that it is an Activity subclass and builds it.
            Intent open = Shadows.shadowOf(app).getNextStartedActivity();
            Activity room = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
            IclickUser.waitFor(() -> ((RecyclerView) room.findViewById(R.id.listView)).getAdapter().getItemCount() > 0);
            RecyclerView devices = room.findViewById(R.id.listView);
            // Measuring and then laying out at 1000x1000 creates the RecyclerView's child views,
            // so getChildAt(0) finds the first row.
            devices.measure(0, 0);
            devices.layout(0, 0, 1000, 1000);

            devices.getChildAt(0).findViewById(R.id.button_copy).performClick();
            iCLICKCopyDeviceToRemoteActivity copy = IclickUser.openNext(app, iCLICKCopyDeviceToRemoteActivity.class);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            IclickUser.advertiseWhenScanned(remote);
            android.widget.TextView status = copy.findViewById(R.id.status_text);
            // The done text is a string resource fetched by raw id. Waiting until the status shows
            // it, instead of a fixed delay, covers the whole BLE round trip.
            String done = app.getString(2131888181);
            IclickUser.waitForBle(() -> done.contentEquals(status.getText()));

            // At least one received command must start with 1; and contain the device name TV. On
            // failure, the message lists everything the remote received.
            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(s -> s.startsWith("1;") && s.contains("TV")));
            assertEquals(done, status.getText().toString());
        }
    }
}
