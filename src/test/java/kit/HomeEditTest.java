/*
 * Drives two customer-form flows through the real screens with the main looper paused, so posted
 * work runs only when the test idles it. Each test first inserts rows into the AddressProvider
 * table that the province/city/district picker reads. It then starts the hosts and saves locally
 * an account created in cloud state. The first test edits an existing customer from its list row
 * and checks both the cloud record and the refreshed row. The second opens an empty form from the
 * add menu and drags the province wheel with synthetic touches, checking that the district follows
 * the province. waitFor mixes sleeping and idling because the cloud replies arrive on other
 * threads.
 */
package kit;

import static com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderListTest.tapFirstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.kt.integrator.IntegratorCustomerListFragment;
import com.melritor.app.kit.database.AddressProvider;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * A home (an integrator's customer) edited as the user does it: the list row's "Edit" opens the form, the
 * province/city/district picker fills the region, saving sends it to the cloud and the list row shows the new address.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeEditTest {

    /**
     * Up to 100 rounds of a 50 ms sleep followed by an idle, about 5 s; the sleep lets background
     * requests finish and the idle runs what they posted. If done already holds, nothing waits; if
     * it never holds, the final assert fails with "timed out".
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void pickedRegionIsSavedAndShownInTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One region row; admin_code and region_code carry the same code, while province, city and
        // region_name are the three parts the picker shows.
        ContentValues region = new ContentValues();
        region.put("admin_code", "330106");
        region.put("region_code", "330106");
        region.put("province", "Zhejiang");
        region.put("city", "Hangzhou");
        region.put("region_name", "Xihu");
        app.getContentResolver().insert(AddressProvider.AddressTable.CONTENT_URI, region);
        try (StandIns hosts = StandIns.startAll(app)) {
            // The returned user JSON holds the uid that keys this account's customer table.
            JSONObject user = hosts.cloud.state().createAccount("13800000000", "PWD", 0);
            Account.fromJson(user).save(app.getContentResolver(), null);
            hosts.cloud.state().insert("user.integrator.customer", user.getString("uid"), new JSONObject()
                    .put("uuid", "c-1").put("name", "Li Lei").put("tel", "13900000000"));

            // extra_className names the fragment class that FragmentHostActivity hosts.
            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", IntegratorCustomerListFragment.class.getName());
            FragmentHostActivity listHost = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            RecyclerView list = listHost.findViewById(R.id.recyclerView);
            // The list is filled from the cloud asynchronously, so the test waits for an adapter
            // holding at least one row before tapping.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            // tapFirstRow opens the row's action dialog; its list item 0 is the one that starts
            // the edit form.
            tapFirstRow(list);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();

            FragmentHostActivity form = Robolectric.buildActivity(FragmentHostActivity.class,
                    shadowOf(listHost).getNextStartedActivity()).setup().get();
            // The form is prefilled from the stored customer, so its phone field shows the tel
            // inserted above.
            assertEquals("13900000000", ((EditText) form.findViewById(R.id.tel_input)).getText().toString());
            form.findViewById(R.id.edit_city).performClick();
            ShadowLooper.idleMainLooper();
            // The picker dialog fragment is looked up by the tag it is added under; a different
            // tag gives null and the next line fails.
            DialogFragment picker = (DialogFragment) form.getSupportFragmentManager()
                    .findFragmentByTag("ProCityDisEditPopView:AddressChooseDialogFragment");
            picker.getView().findViewById(R.id.button_confirm).performClick();
            ShadowLooper.idleMainLooper();
            // The form joins province, city and district with single spaces.
            assertEquals("Zhejiang Hangzhou Xihu", ((TextView) form.findViewById(R.id.edit_city)).getText().toString());

            ((EditText) form.findViewById(R.id.edit_place_detail)).setText("1 Lake Road");
            form.findViewById(R.id.button_save).performClick();
            // Saving goes to the cloud off the main thread, and the form finishes only after that
            // completes, so the test waits for isFinishing.
            waitFor(form::isFinishing);
            assertTrue(form.isFinishing());
            // the edited customer is updated in place (by its uuid), not added again
            java.util.List<JSONObject> stored = hosts.cloud.state().find("user.integrator.customer", user.getString("uid"), new JSONObject(), null);
            assertEquals(1, stored.size());
            assertEquals("Hangzhou", stored.get(0).getString("city"));
            // The list row joins the same parts with no spaces and appends the street detail, and
            // it refreshes asynchronously after the form closes.
            waitFor(() -> "ZhejiangHangzhouXihu1 Lake Road".equals(
                    ((TextView) list.getChildAt(0).findViewById(R.id.customer_province)).getText().toString()));
            assertEquals("ZhejiangHangzhouXihu1 Lake Road",
                    ((TextView) list.getChildAt(0).findViewById(R.id.customer_province)).getText().toString());
        }
    }

    @Test
    public void secondProvinceWithTheSameCityNameOffersItsOwnDistricts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each entry is {code, province, district}; both provinces use the city name "Shixiaqu",
        // so a lookup by city name alone would mix their districts.
        String[][] regions = {{"110101", "Beijing", "Dongcheng"}, {"120101", "Tianjin", "Heping"}};
        for (String[] r : regions) {
            ContentValues region = new ContentValues();
            region.put("admin_code", r[0]);
            region.put("region_code", r[0]);
            region.put("province", r[1]);
            region.put("city", "Shixiaqu");
            region.put("region_name", r[2]);
            app.getContentResolver().insert(AddressProvider.AddressTable.CONTENT_URI, region);
        }
        try (StandIns hosts = StandIns.startAll(app)) {
            Account.fromJson(hosts.cloud.state().createAccount("13800000000", "PWD", 0)).save(app.getContentResolver(), null);
            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", IntegratorCustomerListFragment.class.getName());
            FragmentHostActivity listHost = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            // The add menu item opens an empty form through a new FragmentHostActivity intent.
            shadowOf(listHost).clickMenuItem(R.id.id_add);
            FragmentHostActivity form = Robolectric.buildActivity(FragmentHostActivity.class,
                    shadowOf(listHost).getNextStartedActivity()).setup().get();
            form.findViewById(R.id.edit_city).performClick();
            ShadowLooper.idleMainLooper();
            View picker = ((DialogFragment) form.getSupportFragmentManager()
                    .findFragmentByTag("ProCityDisEditPopView:AddressChooseDialogFragment")).requireView();
            // the user swipes the province wheel up one row, from Beijing to Tianjin
            View wheel = picker.findViewById(R.id.pro_wheel);
            // The drag starts at the wheel's centre. For a height of 300, y is 150, and the ten
            // moves go 135, 120 … 0, 100 ms apart, an upward drag of half the wheel.
            int x = wheel.getWidth() / 2, y = wheel.getHeight() / 2;
            long t = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - y * i / 10, 0));
            }
            // Released at the top edge 1000 ms after the last move, which ends the gesture.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 0, 0));
            ShadowLooper.idleMainLooper();
            picker.findViewById(R.id.button_confirm).performClick();
            ShadowLooper.idleMainLooper();
            // Heping, Tianjin's own district, shows that the district list was reloaded for the
            // new province, even though both cities share one name.
            assertEquals("Tianjin Shixiaqu Heping", ((TextView) form.findViewById(R.id.edit_city)).getText().toString());
        }
    }
}
