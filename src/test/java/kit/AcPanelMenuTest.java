package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import app.heatpump.ResourceMapper;
import app.util.Md5Util;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.activity.LoginOrUpdateAccountDialog;
import com.melritor.app.kit.ui.activity.AbstractLoginOrUpdateAccountDialog;
import com.jalrolor.app.smartlink.ui.fragment.controller.ControllerPanelContainerFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.AbstractControllerPanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * The device panel's popup menus (app.options): on an indoor AC's panel, once the hub has answered its state query, a tap on the fan panel pops up
 * the fan speeds of its state, four for a plain AC, each with its label; choosing the second sends the set-fan-speed frame
 * (item 0x100A = 2) to the hub.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AcPanelMenuTest {

    private static void idle(int rounds, Activity until) throws InterruptedException {
        for (int i = 0; i < rounds && (until == null || !until.isFinishing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void fanPanelPopsUpTheFanSpeeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // signed in, as commands go out only then (the panel's link to the hub is the cloud relay here)
            hosts.cloud.state().createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0);
            Activity login = Robolectric.buildActivity(LoginOrUpdateAccountDialog.class, AbstractLoginOrUpdateAccountDialog
                    .createIntent(app, true, "13800000000", Md5Util.md5("secret").toUpperCase())).setup().get();
            idle(200, login);
            DeviceControllerObject device = new DeviceControllerObject();
            assertTrue(device.parseJson("{\"device_mac\":\"" + hosts.gateway.mac() + "\",\"device_type\":\"1\","
                    + "\"device_protocol_category\":2,\"device_protocol\":1,\"modbus_address\":\"1\"}"));
            Intent intent = new Intent(app, FragmentHostActivity.class).putExtras(AbstractControllerPanelFragment.buildArguments(device))
                    .putExtra("extra_className", ControllerPanelContainerFragment.class.getName());
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            // the panel's state query is answered by the hub: the answer reaches the panel before the tap
            for (int i = 0; i < 100 && !ControllerManager.getInstance().getControllerMap(device).stateValid; i++) {
                idle(1, null);
            }
            idle(2, null);
            host.findViewById(R.id.fan_panel).performClick();
            ShadowLooper.idleMainLooper();

            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            GridView speeds = (GridView) menu.getContentView();
            assertEquals(4, speeds.getAdapter().getCount());
            View second = speeds.getAdapter().getView(1, null, speeds);
            assertEquals(app.getString(ResourceMapper.getTextResId(1)), ((TextView) second).getText().toString());

            // the chosen speed goes out after the panel's state query (answered by the hub) as a set of item 0x100A
            speeds.performItemClick(second, 1, 1);
            byte[] set = null;
            boolean queried = false;
            for (int i = 0; i < 100 && set == null; i++) {
                idle(1, null);
                queried = false;
                for (byte[] f : hosts.gateway.received()) {
                    queried |= f.length >= 14 && (f[9] & 0xff) == 0xa0;
                    if (queried && f.length > 14 && (f[9] & 0xff) == 0xa1) {
                        set = f;
                    }
                }
            }
            assertTrue(set != null);
            assertEquals(0x100a, (set[12] & 0xff) << 8 | (set[13] & 0xff));
            assertEquals(2, set[14]);
        }
    }
}
