/*
 * Builds a signed-in account with one room, one remote and a TV whose stored key list holds a
 * single IR key, then sets the remote's key 17 to that TV key through the chooser. The test then
 * saves on the key page and checks the command-14 packet the remote receives for key 17. The
 * chooser runs as its own host activity. Its result goes back to the key page only after the main
 * looper is idled following the row tap and the OK menu action.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import app.device.command.DeviceKey;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/** Key 17 set to a TV key picked in the chooser: saving pushes that key's code to the remote. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Key17ChosenKeyTest {

    @Test
    public void thePickedKeysCodeReachesTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            // The key's code is 1 and its name is Mute. Its one value is IR with code C3D4, and
            // the test sets no other field on that value.
            DeviceKey mute = new DeviceKey(1, "Mute");
            DeviceKey.KeyValue code = new DeviceKey.KeyValue();
            code.type = DeviceKey.TYPE_IR;
            code.value = "C3D4";
            mute.values.add(code);
            // The TV is labelled with the same room name, Hall, as the room passed to sign-in. Its
            // keys go in as a JSON string of the one key.
            JSONObject tv = new JSONObject().put("device_type", "20").put("device_setname", "TV").put("device_name", "TV")
                    .put("protocol_type", "2").put("device_protocol_category", 7).put("bxk_label", "Hall")
                    .put("ykmessageStr", new JSONArray().put(mute.toJson()).toString());
            IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")},
                    IclickUser.remote("Hall remote", "accf23000001"), tv);
            RemoteListTest.rows(RemoteListTest.openList(app)).findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.button_manage).performClick();
            FragmentHostActivity devices = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);
            View prev = devices.findViewById(R.id.btn_prev);
            IclickUser.waitForBle(() -> prev.getVisibility() == View.VISIBLE); // connected
            prev.performClick();
            AdjustPanFragmentHostActivity page = IclickUser.openNext(app, AdjustPanFragmentHostActivity.class);

            page.findViewById(R.id.removeKey17KeyView).performClick(); // an empty key opens the chooser
            FragmentHostActivity chooser = IclickUser.openNext(app, FragmentHostActivity.class);
            // The chooser fills its list after it opens, so the row lookups below wait until the
            // adapter has at least one item.
            IclickUser.waitFor(() -> ((RecyclerView) chooser.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
            RecyclerView rows = (RecyclerView) Hub.firstRow(chooser).getParent(); // the TV, then its key
            assertEquals("Mute", ((TextView) rows.getChildAt(1)).getText().toString());
            rows.getChildAt(1).performClick();
            // Lets the posted work of the row tap run before the OK action reads the choice.
            ShadowLooper.idleMainLooper();
            // Calls the chooser's menu handler directly with a menu item whose id is
            // android.R.string.ok, as if that action were tapped.
            chooser.onMenuItemSelected(0, new RoboMenuItem(android.R.string.ok));
            // Lets the chooser's result reach the key page before saving.
            ShadowLooper.idleMainLooper();

            page.findViewById(R.id.actionbar_rightview).performClick();
            // Waits for any key-17 push, so that a wrong payload fails on the assertion below,
            // which prints the full log, rather than on a timeout.
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(p -> p.startsWith("14;17;")));
            // The expected payload has the same type/param:data, shape as key 16's push. Here it
            // is the IR type, then 0, then C3D4.
            assertTrue(remote.received().toString(), remote.received().contains("14;17;" + DeviceKey.TYPE_IR + "/0:C3D4,"));
        }
    }
}
