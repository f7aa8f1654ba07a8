package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.heatpump.DeviceState;
import app.heatpump.ResourceMapper;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.controller.ControllerPanelContainerFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.AbstractControllerPanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * The device panel's popup menus (app.options): on an indoor AC's panel a tap on the fan panel pops up the fan
 * speeds of its state (four for a plain AC); choosing one sends the speed to the device through the gateway.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AcPanelMenuTest {

    @Test
    public void fanSpeedMenuListsTheSpeedsAndSendsTheChosenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject user = hosts.cloud.state().createAccount("13800000000", "PWD", 0);
            Account.fromJson(user).save(app.getContentResolver(), null);
            DeviceControllerObject device = new DeviceControllerObject();
            assertTrue(device.parseJson("{\"device_mac\":\"" + hosts.gateway.mac() + "\",\"device_type\":\"1\","
                    + "\"device_protocol_category\":2,\"device_protocol\":1,\"modbus_address\":\"1\"}"));
            // the state the gateway reported a moment ago
            DeviceState state = ControllerManager.getInstance().getControllerMap(device);
            state.stateValid = true;
            state.lastUpdateTime = System.currentTimeMillis();

            Intent intent = new Intent(app, FragmentHostActivity.class).putExtras(AbstractControllerPanelFragment.buildArguments(device))
                    .putExtra("extra_className", ControllerPanelContainerFragment.class.getName());
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            int sentBefore = hosts.gateway.received().size();
            host.findViewById(R.id.fan_panel).performClick();
            ShadowLooper.idleMainLooper();

            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            GridView speeds = (GridView) menu.getContentView();
            assertEquals(4, speeds.getAdapter().getCount());
            View second = speeds.getAdapter().getView(1, null, speeds);
            assertEquals(app.getString(ResourceMapper.getTextResId(1)), ((TextView) second).getText().toString());

            speeds.performItemClick(second, 1, speeds.getAdapter().getItemId(1));
            for (int i = 0; i < 100 && hosts.gateway.received().size() == sentBefore; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("PROBE before=" + sentBefore + " after=" + hosts.gateway.received().size());
            for (byte[] b : hosts.gateway.received()) System.out.println("PROBE frame " + java.util.Arrays.toString(b));
            assertTrue(hosts.gateway.received().size() > sentBefore);
        }
    }
}
