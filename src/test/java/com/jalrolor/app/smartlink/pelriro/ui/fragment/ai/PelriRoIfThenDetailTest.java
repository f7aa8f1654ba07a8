package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 22 (a mistake it checks): a new rule saved with a name but no condition is refused with its message; nothing reaches the cloud. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoIfThenDetailTest {

    @Test
    public void aRuleWithoutConditionIsNotSaved() throws Exception {
        try (Hub hub = new Hub(0)) {
            // what the rule list's "new rule" item hands over
            Bundle extras = new Bundle();
            extras.putString("Intents:extra_json_query", hub.device().json);
            extras.putString("RalviMexObject:extra_json_query", new JSONObject().put("device_mac", hub.hosts.gateway.mac()).put("home_id", 7).toString());
            extras.putString("extra_className", PelriRoIfThenDetailFragment.class.getName());
            FragmentHostActivity host = hub.open(extras);
            ((EditText) host.findViewById(R.id.auto_rule_if_then_name_edittext)).setText("Night");

            Shadows.shadowOf(host).clickMenuItem(R.string.menu_save);
            ShadowLooper.idleMainLooper();
            assertEquals(hub.app.getString(R.string.if_then_condition_required), ShadowToast.getTextOfLatestToast());
            assertTrue(hub.hosts.cloud.state().table("auto.rule").isEmpty());
        }
    }
}
