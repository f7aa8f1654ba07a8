/*
 * Drives the customer list in pick mode from start to finish. A cloud account is created and saved
 * as the local account, and one customer row is inserted under that account's uid. The list
 * fragment is then hosted in FragmentHostActivity with the pick action extra. After the list
 * loads, a tap on the first row opens an options dialog. Clicking that dialog's first item must
 * post a CustomerDataPickEvent carrying the customer's uuid and finish the host. The test
 * subscribes itself to the default EventBus only around that click, so the captured event comes
 * from the pick.
 */
package com.jalrolor.app.smartlink.kt.integrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import app.sku.CustomerDataPickEvent;
import standin.StandIns;

/** Jobs 46 and 45: the customer list loads the integrator's customers; in pick mode "use this address" hands the customer to the new order and closes. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IntegratorCustomerPickTest {
    /**
     * Stays null unless a CustomerDataPickEvent arrives while this instance is registered, which
     * happens only around the dialog click below.
     */
    private CustomerDataPickEvent picked;

    @Subscribe
    public void onPick(CustomerDataPickEvent event) {
        picked = event;
    }

    @Test
    public void pickingACustomerHandsItToTheNewOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject user = hosts.cloud.state().createAccount("13800000000", "PWD", 0);
            Account.fromJson(user).save(app.getContentResolver(), null);
            hosts.cloud.state().insert("user.integrator.customer", user.getString("uid"), new JSONObject()
                    .put("uuid", "c-1").put("name", "Li Lei").put("tel", "13900000000").put("city", "Hangzhou"));

            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", IntegratorCustomerListFragment.class.getName())
                    .putExtra(IntegratorCustomerListFragment.INTEGRATOR_CUSTOMER_LIST_EXTRA_ACTION_KEY, IntegratorCustomerListFragment.ACTION_PICK);
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            RecyclerView list = host.findViewById(R.id.recyclerView);
            // Polls because the customer rows arrive from the cloud asynchronously, and the
            // adapter may still be null right after setup.
            IntegratorOrderListTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            IntegratorOrderListTest.tapFirstRow(list);
            // The row is read after the tap because tapFirstRow measures and lays the list out;
            // before that getChildAt(0) can be null.
            assertEquals("13900000000", ((TextView) list.getChildAt(0).findViewById(R.id.customer_phone)).getText().toString());

            AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(options);
            // Registered only now and unregistered in finally, so a failing click cannot leave
            // this test instance on the shared default bus.
            EventBus.getDefault().register(this);
            try {
                options.getListView().performItemClick(null, 0, 0);
                // With the looper paused, the work the click posted to the main thread runs only
                // here, before the event and finishing are asserted.
                ShadowLooper.idleMainLooper();
            } finally {
                EventBus.getDefault().unregister(this);
            }
            assertNotNull(picked);
            assertEquals("c-1", picked.getCustomerData().getUuid());
            assertTrue(host.isFinishing());
        }
    }
}
