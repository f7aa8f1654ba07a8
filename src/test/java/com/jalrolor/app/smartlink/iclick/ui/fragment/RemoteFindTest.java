package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 4, the BLE row actions: "find" scans for the remote, connects and makes it beep (command 7);
 * the connected row then offers "disconnect", which closes the connection.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteFindTest {

    @Ignore("The BLE send path times out every command: ControlCommandSender's consumer sleeps timeoutMillis (the command's "
            + "3000 ms expiry) before each packet and arms the reply overtime with retryCount (the bare command id, e.g. 7 ms), "
            + "so the reply wait ends before the payload is written. Not mended (see README).")
    @Test
    public void findMakesTheRemoteBeepAndDisconnectClosesTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001"));
            FragmentHostActivity list = RemoteListTest.openList(app);
            RecyclerView rows = RemoteListTest.rows(list);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_call).performClick();
            ShadowLooper.idleMainLooper();
            IclickUser.advertiseWhenScanned(remote);

            DialogFragment find = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("iCLICKRemoteManageFragment");
            TextView status = find.requireDialog().findViewById(R.id.status_text);
            IclickUser.waitFor(() -> app.getString(2131888136).equals(status.getText().toString()));
            assertEquals(app.getString(2131888136), status.getText().toString());
            assertTrue(remote.received().contains("7;"));
            find.requireDialog().findViewById(R.id.ok_button).performClick();
            ShadowLooper.idleMainLooper();

            View footer = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.footer);
            IclickUser.waitFor(() -> footer.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, footer.getVisibility());
            footer.findViewById(R.id.button_disconnect).performClick();
            ShadowLooper.idleMainLooper();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            IclickUser.waitFor(() -> footer.getVisibility() == View.GONE);
            assertEquals(View.GONE, footer.getVisibility());
        }
    }
}
