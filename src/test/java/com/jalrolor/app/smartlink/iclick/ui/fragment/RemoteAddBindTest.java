package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 5: a user without a remote is led from the quick guide to the category chooser and scans; the
 * cloud says the remote found is free, so its row offers "bind"; binding it (identity read over BLE, name
 * saved at the cloud) takes it off the scan list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteAddBindTest {

    @Test
    public void scannedRemoteIsCheckedWithTheCloudAndOfferedForBinding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:09", "pl_0009")) {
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
            View row = rows.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(View.VISIBLE, row.findViewById(R.id.button_bind).getVisibility());
            assertTrue(((TextView) row.findViewById(R.id.device_mac)).getText().toString().contains("accf23000009"));

            // bind: the remote's identity is read over BLE, the name saved at the cloud, and the row leaves the scan list
            row.findViewById(R.id.button_bind).performClick();
            ShadowLooper.idleMainLooper();
            DialogFragment dialog = (DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("iCLICKRemoteAddFragment");
            Fragment bind = dialog.getChildFragmentManager().getFragments().get(0);
            IclickUser.waitForBle(() -> bind.getChildFragmentManager().getFragments().isEmpty());
            // the name typed stays when a colour is picked after it
            ((TextView) dialog.requireDialog().findViewById(R.id.nickname)).setText("Study");
            dialog.requireDialog().findViewById(R.id.blue).performClick();
            dialog.requireDialog().findViewById(R.id.ok_button).performClick();
            IclickUser.waitFor(() -> rows.getAdapter().getItemCount() == 0);
            assertEquals(0, rows.getAdapter().getItemCount());
            assertEquals("accf23000009", hosts.cloud.state().table("device.controller").get(0).optString("device_mac"));
            assertEquals("Study", hosts.cloud.state().table("device.controller").get(0).optString("device_setname"));
        }
    }
}
