/*
 * Drives the remote-management list end to end under Robolectric with a paused main looper. It
 * signs a user in with two remotes on the started hosts, opens the list from the home page,
 * renames one row and then deletes it, and after each step checks both the list and the cloud's
 * device.controller table. Other tests reuse the public helpers openList and rows to reach a
 * laid-out list, and rows only waits for data, so its caller must have opened the page first.
 * Because the looper is paused, every click is followed by idleMainLooper or a waitFor poll before
 * its effect is read.
 */
package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Job 4: from the quick guide, "manage iCLICK" lists the home's remotes (with their features' words); a row's rename and delete
 * reach the cloud and change the list; a blank name is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteListTest {

    /**
     * Polls until the adapter exists and holds at least one row, so an empty list keeps the
     * condition false. It then measures and lays out the list at 1080x1920. Without that layout,
     * findViewHolderForAdapterPosition finds no holders and the row lookups in the callers would
     * get null.
     */
    public static RecyclerView rows(FragmentHostActivity list) throws InterruptedException {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        IclickUser.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    /**
     * Clicks the home page's manage entry and returns the FragmentHostActivity that the click
     * starts, taken through IclickUser.openNext.
     */
    public static FragmentHostActivity openList(Application app) {
        IclickUser.openHome(app).findViewById(R.id.layout_usequickguild_manageiclick).performClick();
        return IclickUser.openNext(app, FragmentHostActivity.class);
    }

    /**
     * Reads a row's text1 label. The list must already be laid out, as rows does, or the holder
     * lookup yields null.
     */
    private static String title(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void remotesAreListedRenamedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001").put("keymap", "{\"device_info\":\"pl-classic-V1.0-1\"}"),
                    IclickUser.remote("Bed", "accf23000002").put("keymap", "{\"device_info\":\"zs-zs-V2.0-2\"}"));
            FragmentHostActivity list = openList(app);
            RecyclerView rows = rows(list);
            assertEquals(2, rows.getAdapter().getItemCount());
            // The test does not assume an order: whichever of the first two rows starts with Bed
            // is used, and Hall is the other row, 1 - bed.
            int bed = title(rows, 0).startsWith("Bed") ? 0 : 1;
            assertEquals("Bed(zs ZS)", title(rows, bed));            // each with its model and its feature's word
            assertEquals("Hall(pl Classic)", title(rows, 1 - bed));

            rows.findViewHolderForAdapterPosition(bed).itemView.findViewById(R.id.button_rename).performClick();
            ShadowLooper.idleMainLooper();
            // The rename dialog is found by its fragment tag. Its views sit in the dialog's own
            // window, so they are reached through requireDialog and not through the activity.
            DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("iCLICKRemoteManageFragment");
            EditText name = dialog.requireDialog().findViewById(R.id.nickname);
            // A single space stands for a blank name. The toast compared after the click must
            // equal the string resource fetched by that raw id.
            name.setText(" ");
            dialog.requireDialog().findViewById(R.id.ok_button).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(2131887543), ShadowToast.getTextOfLatestToast());
            name.setText("Bedroom");
            dialog.requireDialog().findViewById(R.id.ok_button).performClick();
            // The rename reaches the cloud before the row changes, so the label is polled. The
            // table check then reads entry 1, which relies on the cloud keeping sign-in order,
            // Hall before Bed.
            IclickUser.waitFor(() -> title(rows, bed).startsWith("Bedroom"));
            assertTrue(title(rows, bed), title(rows, bed).startsWith("Bedroom"));
            assertEquals("Bedroom", hosts.cloud.state().table("device.controller").get(1).optString("device_setname"));

            rows.findViewHolderForAdapterPosition(bed).itemView.findViewById(R.id.button_delete).performClick();
            ShadowLooper.idleMainLooper();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            IclickUser.waitFor(() -> rows.getAdapter().getItemCount() == 1);
            assertEquals(1, rows.getAdapter().getItemCount());
            assertEquals(1, hosts.cloud.state().table("device.controller").size());
            assertEquals("Hall", hosts.cloud.state().table("device.controller").get(0).optString("device_setname"));
        }
    }
}
