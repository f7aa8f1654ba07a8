package com.jalrolor.app.smartlink.ui.fragment.timerevent;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.bindCenterService;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.next;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.ui.fragment.YzkControllerPanelContainerFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import standin.StandIns;

/** The AC panel's timer button opens the device's timer list; a new timer reaches the cloud and joins the list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TimerEventAddFragmentTest {

    @Test
    public void anAcTimerIsSavedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            loginWith(app, hosts, device("accf23000001", "1", 2, 1, "AC"));
            bindCenterService(app);
            Bundle panel = new Bundle();
            panel.putString("Intents:extra_json_query", stored("accf23000001").json);
            panel.putString("extra_className", YzkControllerPanelContainerFragment.class.getName());
            FragmentHostActivity container = open(app, panel);
            container.findViewById(R.id.timer_icon).performClick();

            FragmentHostActivity list = next(container);
            ListView events = list.findViewById(R.id.timer_event_list);
            assertEquals(0, events.getAdapter().getCount());
            list.findViewById(R.id.timer_event_add_button).performClick();

            FragmentHostActivity add = next(list);
            ((EditText) add.findViewById(R.id.valueEdit)).setText("24");
            add.findViewById(R.id.submitButton).performClick();
            idleUntil(add::isFinishing);

            List<JSONObject> saved = hosts.cloud.state().table("device.timer.event");
            assertEquals(1, saved.size());
            assertEquals("accf23000001", saved.get(0).getString("mac"));
            assertEquals(1, events.getAdapter().getCount());
        }
    }
}
