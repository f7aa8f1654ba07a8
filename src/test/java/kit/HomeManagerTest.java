package kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.address.AddressInfo;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.themefavor.AppHomePageActivity;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import standin.StandIns;

/**
 * Homes as a logged-in user manages them (settings tab -> home manager -> add): a home without a name is
 * refused; named ones are saved in the cloud, get its ids and join the homes list; tapping one makes it the
 * current home and closes the list, and the settings tab's share then shares that home.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeManagerTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    /** Adds a home by the list's menu and the form; the form closes once the cloud stored it. */
    private static void addHome(Application app, FragmentHostActivity listHost, String name) throws InterruptedException {
        shadowOf(listHost).clickMenuItem(R.string.menu_add);
        FragmentHostActivity form = IclickUser.openNext(app, FragmentHostActivity.class);
        ((EditText) form.findViewById(R.id.home_name_input)).setText(name);
        form.findViewById(R.id.home_save_button).performClick();
        waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
    }

    @Test
    public void namedHomeIsSavedListedAndSelected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts);
            AppHomePageActivity page = IclickUser.openHome(app);
            page.findViewById(R.id.tab_setting).performClick();
            ShadowLooper.idleMainLooper();
            page.findViewById(R.id.homeManagerLayout).performClick();
            FragmentHostActivity listHost = IclickUser.openNext(app, FragmentHostActivity.class);
            RecyclerView rows = listHost.findViewById(R.id.recyclerView);
            waitFor(() -> rows.getAdapter().getItemCount() == 1);

            shadowOf(listHost).clickMenuItem(R.string.menu_add);
            FragmentHostActivity form = IclickUser.openNext(app, FragmentHostActivity.class);
            form.findViewById(R.id.home_save_button).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(!form.isFinishing());

            addHome(app, listHost, "Beach house");
            addHome(app, listHost, "Cabin");
            waitFor(() -> rows.getAdapter().getItemCount() == 3);
            assertEquals(3, rows.getAdapter().getItemCount());
            int added = 0;
            while (!"Cabin".equals(((RecyclerBaseAdapter<AddressInfo>) rows.getAdapter()).getItems().get(added).name)) {
                added++;
            }
            rows.scrollToPosition(added);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            rows.findViewHolderForAdapterPosition(added).itemView.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("Cabin", AddressInfo.current.name);
            assertTrue(listHost.isFinishing());
            // each added home has the id the cloud gave it
            java.util.List<org.json.JSONObject> homes = hosts.cloud.state().table("user.home");
            assertEquals(2, homes.size());
            assertTrue(homes.get(0).getLong("home_id") != homes.get(1).getLong("home_id"));
            org.json.JSONObject cabin = homes.get(1);
            assertEquals(cabin.getLong("home_id"), AddressInfo.current.homeId);

            // the picked home is shared: the share screen opens and the cloud gets the share of that home
            page.findViewById(R.id.shareDeviceLayout).performClick();
            FragmentHostActivity share = IclickUser.openNext(app, FragmentHostActivity.class);
            ((EditText) share.findViewById(R.id.phone)).setText("13900000002");
            share.findViewById(R.id.submit).performClick();
            waitFor(() -> !hosts.cloud.state().table("user.participation").isEmpty());
            org.json.JSONObject sent = hosts.cloud.state().table("user.participation").get(0);
            assertEquals("home", sent.getString("dimen"));
            assertEquals(cabin.getString("home_sid"), sent.getString("sid"));
        }
    }
}
