/*
 * A Robolectric test, with the main looper paused, walks the hub list row by row. It opens the
 * list through Hub, lays out the RecyclerView so the single row exists, and presses each row
 * button in turn. For detail, settings and firmware it reads the screen class from the next
 * started Intent. For rename it checks the dialog's edit field. For delete it confirms the dialog,
 * then waits for both the adapter and the cloud's device.controller table to empty.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.kt.pelriro.ui.fragment.PelriRoConfigFragmentV2;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.pelriro.ota.dfu.PelriRoDfuWrapperFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** Job 1: the hub list shows the account's hub; its buttons open detail, settings, firmware and rename; delete removes it from the cloud and the list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PelriRoManageTest {

    @Test
    public void hubRowOpensItsScreensAndDeleteRemovesIt() throws Exception {
        try (Hub hub = new Hub(0)) {
            Bundle extras = new Bundle();
            extras.putString("extra_className", PelriRoManageFragment.class.getName());
            FragmentHostActivity host = hub.open(extras);
            // Idling for 300 ms also runs work the list posted with a delay, such as the hub
            // loaded from the cloud, before the adapter is read.
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            RecyclerView list = host.findViewById(R.id.recyclerView);
            // RecyclerView creates and binds its child views only during layout, so an exact
            // 1080x1920 pass is needed before getChildAt(0) can return the row.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            assertEquals(1, list.getAdapter().getItemCount());
            View row = list.getChildAt(0);
            assertEquals("AI Hub", ((TextView) row.findViewById(R.id.device_name)).getText().toString());

            row.findViewById(R.id.button_detail).performClick();
            // Each button starts an activity whose extra_className names the screen. Taking the
            // Intents one by one keeps them in step with the clicks.
            assertEquals(PelriRoDetailFragment_v2.class.getName(), hub.nextStarted().getStringExtra("extra_className"));
            row.findViewById(R.id.button_setting).performClick();
            assertEquals(PelriRoConfigFragmentV2.class.getName(), hub.nextStarted().getStringExtra("extra_className"));
            row.findViewById(R.id.button_update_firmware).performClick();
            assertEquals(PelriRoDfuWrapperFragment.class.getName(), hub.nextStarted().getStringExtra("extra_className"));
            row.findViewById(R.id.button_rename).performClick();
            ShadowLooper.idleMainLooper();
            Dialog rename = ShadowDialog.getLatestDialog();
            assertNotNull(rename.findViewById(R.id.device_name_edit));
            // The rename dialog is dismissed, and the looper idled, so that the next
            // getLatestDialog returns the delete confirmation and not this one.
            rename.dismiss();
            ShadowLooper.idleMainLooper();

            row.findViewById(R.id.button_delete).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Deletion reaches the cloud asynchronously, so the test waits for the adapter to
            // empty and then also checks the cloud's table.
            Hub.waitFor(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(0, list.getAdapter().getItemCount());
            assertTrue(hub.hosts.cloud.state().table("device.controller").isEmpty());
        }
    }
}
