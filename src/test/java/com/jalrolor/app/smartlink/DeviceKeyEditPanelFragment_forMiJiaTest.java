package com.jalrolor.app.smartlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.RemoteListTest;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * The Mijia pass-through keys: a remote's settings page ("sync data") opens the smart-home bridge page of the remote's Mijia
 * device; past its guide the Mijia key panel shows, and its pass-through key reaches the remote, whose answer the page shows
 * (success, or not supported).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceKeyEditPanelFragment_forMiJiaTest {

    @Test
    public void thePassThroughKeyReachesTheRemoteAndItsAnswerShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:02", "zs_0002")) {
            remote.setFirmware("zs", "mlp", "V2.0", 2);
            String uid = IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000002")).uid;
            hosts.cloud.state().insert("smarthome.iclick", uid, new JSONObject().put("protocol_type", "4007").put("protocol_index", "30")
                    .put("device_type", "20").put("device_setname", "Mijia").put("device_mac", "accf23000002"));
            FragmentHostActivity list = RemoteListTest.openList(app);
            RecyclerView rows = RemoteListTest.rows(list);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_setting).performClick();
            FragmentHostActivity config = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);
            View sync = config.findViewById(R.id.iclick_sync_data);
            IclickUser.waitForBle(() -> sync.getVisibility() == View.VISIBLE);

            sync.performClick();
            IclickUser.waitForBle(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
            FragmentHostActivity bridge = IclickUser.openNext(app, FragmentHostActivity.class);
            bridge.findViewById(R.id.button_next).performClick();
            IclickUser.waitForBle(() -> bridge.findViewById(R.id.picker_menu) != null);
            androidx.fragment.app.Fragment panel = bridge.getContentFragment().getChildFragmentManager().findFragmentById(2131298106);
            assertEquals(DeviceKeyEditPanelFragment_forMiJia.class, panel.getClass());
            assertEquals(View.VISIBLE, bridge.findViewById(R.id.picker_menu).getVisibility());

            // its one pass-through key goes out at once (command 23, "2;"); the remote's OK shows as success
            bridge.findViewById(R.id.picker_menu).performClick();
            IclickUser.waitForBle(() -> remote.received().contains("23;2;"));
            assertTrue(remote.received().toString(), remote.received().contains("23;2;"));
            IclickUser.waitForBle(() -> IclickUser.dialogSays(app.getString(R.string.bridge_config_network_success)));

            // a remote without the pass-through answers UNDEFINE: the page says it is not supported
            remote.setUnsupported(23);
            bridge.findViewById(R.id.picker_menu).performClick();
            IclickUser.waitForBle(() -> IclickUser.dialogSays(app.getString(2131887462)));
        }
    }
}
