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
 * refused; a named one is saved in the cloud and joins the homes list, and tapping it makes it the
 * current home and closes the list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeManagerTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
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

            ((EditText) form.findViewById(R.id.home_name_input)).setText("Beach house");
            form.findViewById(R.id.home_save_button).performClick();
            waitFor(form::isFinishing);
            assertTrue(form.isFinishing());

            waitFor(() -> rows.getAdapter().getItemCount() == 2);
            assertEquals(2, rows.getAdapter().getItemCount());
            int added = 0;
            while (!"Beach house".equals(((RecyclerBaseAdapter<AddressInfo>) rows.getAdapter()).getItems().get(added).name)) {
                added++;
            }
            rows.scrollToPosition(added);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            rows.findViewHolderForAdapterPosition(added).itemView.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("Beach house", AddressInfo.current.name);
            assertTrue(listHost.isFinishing());
        }
    }
}
