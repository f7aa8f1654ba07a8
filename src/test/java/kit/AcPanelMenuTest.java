package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowLooper;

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
 * The device panel's popup menus (app.options): on an indoor AC's panel (state known) a tap on the fan panel pops up
 * the fan speeds of its state, four for a plain AC, each with its label.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AcPanelMenuTest {

    @Test
    public void fanPanelPopsUpTheFanSpeeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            DeviceControllerObject device = new DeviceControllerObject();
            assertTrue(device.parseJson("{\"device_mac\":\"" + hosts.gateway.mac() + "\",\"device_type\":\"1\","
                    + "\"device_protocol_category\":2,\"device_protocol\":1,\"modbus_address\":\"1\"}"));
            // the state the gateway reported a moment ago (the cache is the app's for all unsaved devices: put back after)
            DeviceState state = ControllerManager.getInstance().getControllerMap(device);
            state.stateValid = true;
            state.lastUpdateTime = System.currentTimeMillis();
            try {
                Intent intent = new Intent(app, FragmentHostActivity.class).putExtras(AbstractControllerPanelFragment.buildArguments(device))
                        .putExtra("extra_className", ControllerPanelContainerFragment.class.getName());
                FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
                ShadowLooper.idleMainLooper();
                host.findViewById(R.id.fan_panel).performClick();
                ShadowLooper.idleMainLooper();

                PopupWindow menu = shadowOf(app).getLatestPopupWindow();
                assertTrue(menu.isShowing());
                GridView speeds = (GridView) menu.getContentView();
                assertEquals(4, speeds.getAdapter().getCount());
                View second = speeds.getAdapter().getView(1, null, speeds);
                assertEquals(app.getString(ResourceMapper.getTextResId(1)), ((TextView) second).getText().toString());
            } finally {
                state.stateValid = false;
                state.lastUpdateTime = -1;
            }
        }
    }
}
