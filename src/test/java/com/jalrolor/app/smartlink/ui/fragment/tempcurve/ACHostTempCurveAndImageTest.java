package com.jalrolor.app.smartlink.ui.fragment.tempcurve;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.next;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.controller.ControllerPanelContainerFragment;
import com.jalrolor.app.smartlink.ui.fragment.controller.panel.AbstractControllerPanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.command.ControllerManager;
import standin.StandIns;

/** From an AC host's panel (protocol 6): the device picture (picked from the host's pictures). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ACHostTempCurveAndImageTest {

    private static FragmentHostActivity hostPanel(Application app, StandIns hosts, JSONObject record) throws Exception {
        hosts.gateway.setRegister(1, 1, 1);
        hosts.gateway.setRegister(1, 2, 240);
        loginWith(app, hosts, record);
        Bundle args = AbstractControllerPanelFragment.buildArguments(stored(hosts.gateway.mac()));
        args.putString("extra_className", ControllerPanelContainerFragment.class.getName());
        FragmentHostActivity panel = open(app, args);
        idleUntil(() -> ControllerManager.getInstance().getControllerMap(stored(hosts.gateway.mac())).isFresh());
        return panel;
    }

    @Test
    public void thePickedPictureBecomesTheDevicesImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            FragmentHostActivity panel = hostPanel(app, hosts, device(hosts.gateway.mac(), "3", 2, 6, "Chiller")
                    .put("device_image_info_str", "http://127.0.0.1:1/a.png,http://127.0.0.1:1/b.png"));
            panel.findViewById(R.id.image_view_container).performClick();
            FragmentHostActivity pictures = next(panel);
            GridView grid = pictures.findViewById(R.id.gridview);
            assertEquals(2, grid.getAdapter().getCount());
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            menu.getListView().performItemClick(null, 1, 1);
            idleUntil(() -> "http://127.0.0.1:1/b.png".equals(hosts.cloud.state().table("device.controller").get(0).optString("device_image")));

            assertEquals("http://127.0.0.1:1/b.png", hosts.cloud.state().table("device.controller").get(0).optString("device_image"));
        }
    }
}
