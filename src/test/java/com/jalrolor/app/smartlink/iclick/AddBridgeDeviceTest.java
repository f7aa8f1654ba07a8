package com.jalrolor.app.smartlink.iclick;

import com.jalrolor.app.smartlink.ui.UiTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.Spinner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalrolor.app.smartlink.iclick.themefavor.UserQuickGuildFragment;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.activity.CloudCodeRemoteCaptureActivity;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.MyScanQrcodeCaptureModeFragment;
import app.command.ControllerManager;
import iclick.remote.ICLickRemoteHelper;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;
import standin.StandIns;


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
 * code that is no bridge of that kind is refused with its message; a scanned COM module is saved with its serial settings.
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

    /**
     * A COM module's label scanned from the quick guide's "link a remote": past its guide, the module's panel saves its key to
     * the cloud with the picked baud and parity in the frame; a short RF address is refused with its message.
     */
    @Test
    public void aScannedComModuleIsSavedWithThePickedSerialSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
            String label = "SUPERROOM:7-1F-COM-0-0";
            hosts.cloud.state().insert("scan.qrcode", null, new JSONObject().put("qrcode", label).put("device_name", "COM module")
                    .put("device_type", "20").put("device_protocol_category", 4).put("protocol_type", "4009").put("protocol_index", "255"));
            Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", UserQuickGuildFragment.class.getName())).setup().get()
                    .findViewById(R.id.layout_entrance_link_remote).performClick();
            ShadowLooper.idleMainLooper();
            CloudCodeRemoteCaptureActivity capture = Robolectric.buildActivity(CloudCodeRemoteCaptureActivity.class,
                    Shadows.shadowOf(app).getNextStartedActivity()).create().get();
            capture.showScanQrcodeFragment(); // what the camera's first frame does
            ShadowLooper.idleMainLooper();
            ((MyScanQrcodeCaptureModeFragment) capture.getSupportFragmentManager().getFragments().get(0))
                    .handleDecodeResult(new Result(label, null, null, BarcodeFormat.QR_CODE), null);
            IclickUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            page.findViewById(R.id.button_next).performClick(); // past the guide: the module's panel
            ShadowLooper.idleMainLooper();

            ((EditText) page.findViewById(R.id.mac_address)).setText("A0B1C2D3E4F5");
            ((EditText) page.findViewById(R.id.bridge_rf_address)).setText("0307AB");
            page.findViewById(R.id.save_to_cloud).performClick();
            assertEquals(app.getString(R.string.text_rf_address_miss_tips), ShadowToast.getTextOfLatestToast());
            ((EditText) page.findViewById(R.id.bridge_rf_address)).setText("0307AB01");
            ((Spinner) page.findViewById(R.id.baud_rate_spinner)).setSelection(7); // 115200
            ((Spinner) page.findViewById(R.id.data_parity_spinner)).setSelection(0); // 8-O-1: with 115200 the params 80
            page.findViewById(R.id.save_to_cloud).performClick();
            IclickUser.waitFor(() -> hosts.cloud.state().table("device.controller").toString().toUpperCase().contains("55BB01D3E4F5800307AB01"));
        }
    }
}
