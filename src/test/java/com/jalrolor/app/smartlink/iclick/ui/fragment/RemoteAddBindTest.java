package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import app.util.DebugLog;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 5: a user without a remote is led from the quick guide to the category chooser, scans, the
 * cloud says the remote found is free, and binding reads its firmware identity over BLE and stores
 * the remote in the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteAddBindTest {

    @Test
    public void scannedFreeRemoteIsBoundWithItsFirmwareIdentity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:09", "pl_0009")) {
            DebugLog.debugMode = true;
            IclickUser.signIn(app, hosts);
            IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_manageiclick).performClick();
            FragmentHostActivity chooser = IclickUser.openNext(app, FragmentHostActivity.class);
            chooser.findViewById(R.id.iclick_pl).performClick();
            chooser.findViewById(R.id.button_next).performClick();
            FragmentHostActivity scan = IclickUser.openNext(app, FragmentHostActivity.class);
            scan.findViewById(R.id.button_next).performClick();
            ShadowLooper.idleMainLooper();
            IclickUser.advertiseWhenScanned(remote.setFirmware("pl", "A", "V1.0", 1));

            RecyclerView rows = scan.findViewById(R.id.recyclerView);
            IclickUser.waitFor(() -> rows.getAdapter().getItemCount() == 1);
            assertEquals(1, rows.getAdapter().getItemCount());
            rows.measure(1080, 1920);
            rows.layout(0, 0, 1080, 1920);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_bind).performClick();
            ShadowLooper.idleMainLooper();
            IclickUser.waitFor(() -> remote.received().stream().anyMatch(c -> c.startsWith("26;") || c.startsWith("16;")));
            ShadowLooper.idleMainLooper();

            DialogFragment bind = (DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("iCLICKRemoteAddFragment");
            ((EditText) bind.requireDialog().findViewById(R.id.nickname)).setText("Study");
            bind.requireDialog().findViewById(R.id.ok_button).performClick();
            IclickUser.waitFor(() -> !hosts.cloud.state().table("device.controller").isEmpty());

            JSONObject stored = hosts.cloud.state().table("device.controller").get(0);
            assertEquals("accf23000009", stored.getString("device_mac"));
            assertEquals("Study", stored.getString("device_setname"));
            assertTrue(stored.getString("keymap").contains("pl-A-V1.0-1"));
        }
    }
}
