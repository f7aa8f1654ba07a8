/*
 * Checks the integrator order list against orders seeded into the cloud state for a freshly saved
 * account. One test expects a single order to be listed with its subject, and a tap to start the
 * editor with the order-number extra. Another expects the search view to narrow two orders by
 * number prefix in any case and by subject text. The class also holds the two static helpers the
 * other tests in this package import. waitFor polls a condition while running the paused main
 * looper. tapFirstRow lays a RecyclerView out and sends a down/up touch pair to its first row.
 */
package com.jalrolor.app.smartlink.kt.integrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import standin.StandIns;

/** Job 44: the integrator's order list loads the account's orders from the cloud; a tap opens that order's editor. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IntegratorOrderListTest {

    /**
     * Checks the condition up to 100 times, sleeping 50 ms and idling the main looper each turn,
     * so it waits about 5 s of real time. Under PAUSED looper mode, callbacks that background work
     * posts run only when the looper is idled. If the condition already holds, it returns without
     * sleeping. Otherwise it fails with "timed out".
     */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    /** A finger tap on the list's first row (its rows answer touches, not clicks). */
    public static void tapFirstRow(RecyclerView list) {
        // An exact 1080×1920 measure and layout makes the list create its child views; a list that
        // was never laid out has no child at index 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        // The point is 10 px right and 5 px below the first row's top-left corner, in the list's
        // coordinates, so it falls inside that row.
        float x = row.getLeft() + 10, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap. The last idle then runs
        // whatever the tap posted, such as starting an activity.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ordersOfTheAccountAreListedAndOpenTheirEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject user = hosts.cloud.state().createAccount("13800000000", "PWD", 0);
            Account.fromJson(user).save(app.getContentResolver(), null);
            hosts.cloud.state().insert("user.integrator.order", user.getString("uid"), new JSONObject()
                    .put("order_no", "NO-1").put("order_type", "integrator_purchase").put("order_subject", "Shop 3")
                    .put("order_status", 1).put("order_status_desc", "paid"));

            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", IntegratorOrderListFragment.class.getName());
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            RecyclerView list = host.findViewById(R.id.recyclerView);
            assertNotNull(list);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            // Exactly the one seeded order is listed, so nothing else in the cloud state is shown
            // for this account.
            assertEquals(1, list.getAdapter().getItemCount());
            tapFirstRow(list);
            TextView subject = list.getChildAt(0).findViewById(R.id.customer);
            assertEquals("Shop 3", subject.getText().toString());

            // The tap must start the editor hosted in FragmentHostActivity, naming the tapped
            // order by its number.
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(IntegratorOrderEditFragment.class.getName(), next.getStringExtra("extra_className"));
            assertEquals("NO-1", next.getStringExtra("IntegratorOrderEditFragment:extra_order_no"));
        }
    }

    /** The list's search: an order number matches by its start in any case, a subject by its text. */
    @Test
    public void searchKeepsTheMatchingOrders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject user = hosts.cloud.state().createAccount("13800000000", "PWD", 0);
            Account.fromJson(user).save(app.getContentResolver(), null);
            // Under "no-", only NO-1 stays: its number starts with it ignoring case, while "Depot
            // NO" contains "NO" but not "no-". Under "Depot", only AB-2 stays, through its
            // subject.
            for (String[] o : new String[][]{{"NO-1", "Shop 3"}, {"AB-2", "Depot NO"}}) {
                hosts.cloud.state().insert("user.integrator.order", user.getString("uid"), new JSONObject()
                        .put("order_no", o[0]).put("order_type", "integrator_purchase").put("order_subject", o[1]).put("order_status", 1));
            }
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", IntegratorOrderListFragment.class.getName())).setup().get();
            RecyclerView list = host.findViewById(R.id.recyclerView);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            SearchView search = (SearchView) Shadows.shadowOf(host).getOptionsMenu().findItem(R.string.action_search).getActionView();

            // The query is set without submitting, so the filtering must follow the text change
            // alone.
            search.setQuery("no-", false);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(1, list.getAdapter().getItemCount());
            search.setQuery("Depot", false);
            // The adapter is cast so the remaining row's order number can be read, proving which
            // order matched and not just how many.
            RecyclerBaseAdapter<?> rows = (RecyclerBaseAdapter<?>) list.getAdapter();
            waitFor(() -> rows.getItemCount() == 1 && "AB-2".equals(((IntegratorOrderData) rows.getItem(0)).getOrder_no()));
            assertEquals("AB-2", ((IntegratorOrderData) rows.getItem(0)).getOrder_no());
        }
    }
}
