package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.BleRemote;
import standin.StandIns;

/** Job 7: a remote's "devices" page connects to the remote and lists the sub-devices stored in it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteInnerDevicesTest {

    @Test
    public void storedSubDevicesAreQueriedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            remote.put(11, "0/Hall_TV_21,1/Hall_Fan_21");
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall", "accf23000001"));
            RecyclerView remotes = RemoteListTest.rows(RemoteListTest.openList(app));
            remotes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_manage).performClick();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);
            View prev = page.findViewById(R.id.btn_prev);
            IclickUser.waitForBle(() -> prev.getVisibility() == View.VISIBLE); // connected
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS); // the page queries after 300 ms

            RecyclerView cards = page.findViewById(R.id.recycleview_view);
            IclickUser.waitForBle(() -> cards.getAdapter().getItemCount() == 2);
            cards.measure(1080, 1920);
            cards.layout(0, 0, 1080, 1920);
            assertEquals(2, cards.getAdapter().getItemCount());
            assertEquals("Fan", ((TextView) cards.findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.text1)).getText().toString());
        }
    }
}
