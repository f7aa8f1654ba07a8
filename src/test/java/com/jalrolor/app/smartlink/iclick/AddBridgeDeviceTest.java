package com.jalrolor.app.smartlink.iclick;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import event.ScanCodeEvent;

/**
 * Job 13g: adding a network bridge shows the bridge guide page for the "network" module; a scanned
 * code that is no bridge of that kind is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddBridgeDeviceTest {

    @Test
    public void networkBridgeGuideAndAWrongCode() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("BridgeModuleHelper:extra_bridge_type", 2)
                .putExtra("extra_className", AddBridgeDeviceQuickGuildFragment.class.getName());
        FragmentHostActivity guide = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        String page = Shadows.shadowOf(UiTestSupport.find(guide.findViewById(R.id.webpage_fragment_container), WebView.class)).getLastLoadedUrl();
        assertTrue(page, page.contains("guide/bridge.html?module=network"));

        ScanCodeEvent scanned = new ScanCodeEvent();
        scanned.source = 2;
        scanned.content = "not a bridge";
        EventBus.getDefault().post(scanned);
        ShadowLooper.idleMainLooper();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.choose_wifi_bridge_hint1), message.getText().toString());
    }
}
