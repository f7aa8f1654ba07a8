/*
 * Tests the order editor against the cloud table state. One test creates a new order through the
 * list's add menu, the customer screen, the goods screen and the order form. Others show, note and
 * cancel an existing order, meet a cancel the cloud rejects, and save an edit. Each test logs in
 * through login, and screens are chained by taking the next started intent from the application
 * shadow and building it with open. openOrder seeds one open order and returns its editor. It also
 * hands back the order list activity through a one-slot array, so a test can tap the list again
 * after the editor finishes.
 */
package com.jalrolor.app.smartlink.kt.integrator;

import static com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderListTest.tapFirstRow;
import static com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.ui.fragment.AppBrowserFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import account.Account;
import standin.StandIns;

/** Job 45: a new order (a customer added on the spot, then goods, then the order form) is created in the cloud; an open order shows its goods and its delivery note, is saved under its number, and is cancelled, after which it shows no Shipping button. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IntegratorOrderEditTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the cloud account and saves it locally as the signed-in account. The returned uid
     * keys the rows each test inserts into cloud tables.
     */
    private String login(StandIns hosts) throws Exception {
        JSONObject user = hosts.cloud.state().createAccount("13800000000", "PWD", 0);
        Account.fromJson(user).save(app.getContentResolver(), null);
        return user.getString("uid");
    }

    /**
     * Builds and fully starts the activity, then idles the paused main looper so work posted
     * during setup has run before the caller looks at views.
     */
    private FragmentHostActivity open(Intent intent) {
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    private FragmentHostActivity openOrderList() {
        return open(new Intent(app, FragmentHostActivity.class).putExtra("extra_className", IntegratorOrderListFragment.class.getName()));
    }

    @Test
    public void newOrderOfANewCustomerAndGoodsIsCreatedInTheCloud() throws Exception {
        try (StandIns hosts = StandIns.startAll(app)) {
            String uid = login(hosts);
            hosts.cloud.state().insert("user.integrator.goods", uid, new JSONObject()
                    .put("_guid", "g-1").put("sku_name", "Wall panel").put("sku_price", "12.50").put("sku_order", 1));

            FragmentHostActivity orders = openOrderList();
            // The add menu starts the customer screen first, not the order form; that intent is
            // picked up as the next started activity.
            shadowOf(orders).clickMenuItem(R.string.action_add_order);
            FragmentHostActivity customers = open(shadowOf(app).getNextStartedActivity());
            // The customer is added through the screen itself, so its uuid is generated there, and
            // it is checked below against the one the order references.
            IntegratorCustomerListTest.addCustomer(app, customers, "Li Lei", "13900000000");
            RecyclerView customerList = customers.findViewById(R.id.recyclerView);
            waitFor(() -> customerList.getAdapter() != null && customerList.getAdapter().getItemCount() > 0);
            tapFirstRow(customerList);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();

            Intent goodsScreen = shadowOf(app).getNextStartedActivity();
            assertEquals(IntegratorSkuListFragment.class.getName(), goodsScreen.getStringExtra("extra_className"));
            FragmentHostActivity goods = open(goodsScreen);
            RecyclerView goodsList = goods.findViewById(R.id.recycler_view);
            waitFor(() -> goodsList.getAdapter() != null && goodsList.getAdapter().getItemCount() > 0);
            // the mistake the screen checks: an order without goods
            goods.findViewById(R.id.submit_button).performClick();
            // Submitting with no goods counted must only raise a toast; the wait lasts until that
            // exact text is the latest toast.
            waitFor(() -> app.getString(R.string.hint_no_sku_selected).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(app.getString(R.string.hint_no_sku_selected), ShadowToast.getTextOfLatestToast());

            tapFirstRow(goodsList); // lays the rows out
            // Two taps on the add button make the count 2, so the total is 2 × 12.50 = 25.0,
            // formatted with the same string resource the screen uses.
            goodsList.getChildAt(0).findViewById(R.id.buttonAdd).performClick();
            goodsList.getChildAt(0).findViewById(R.id.buttonAdd).performClick();
            // two panels at 12.50: the total is price times count
            assertEquals(app.getString(R.string.integrator_order_total_sku_price, 25.0f), ((TextView) goods.findViewById(R.id.total_price)).getText().toString());
            // With goods counted, submit now opens the order form, whose first listed item must be
            // the chosen goods.
            goods.findViewById(R.id.submit_button).performClick();
            FragmentHostActivity form = open(shadowOf(app).getNextStartedActivity());
            assertEquals("Wall panel", ((TextView) form.findViewById(R.id.sku_list_holder).findViewById(R.id.name)).getText().toString());
            ((EditText) form.findViewById(R.id.customer_subject)).setText("Shop 9");
            // The form finishes only after the cloud has answered, hence the wait before the table
            // is read.
            form.findViewById(R.id.global_sku_finish).performClick();
            waitFor(form::isFinishing);

            // The first order row is the one just sent. Its order_customer and order_info fields
            // hold JSON as strings, and sku_info is a string within order_info, so each is parsed
            // again.
            JSONObject sent = hosts.cloud.state().table("user.integrator.order").get(0);
            assertEquals("Shop 9", sent.getString("order_subject"));
            String customer = hosts.cloud.state().table("user.integrator.customer").get(0).getString("uuid");
            assertFalse(customer.isEmpty());
            assertEquals(customer, new JSONObject(sent.getString("order_customer")).getString("uuid"));
            assertEquals("g-1", new JSONArray(new JSONObject(sent.getString("order_info")).getString("sku_info")).getJSONObject(0).getString("_guid"));
            // The goods screen also closes. The order list behind it shows the new order without
            // being reopened.
            assertTrue(goods.isFinishing());
            RecyclerView orderList = orders.findViewById(R.id.recyclerView);
            assertEquals(1, orderList.getAdapter().getItemCount());
        }
    }

    /** The order list with one open order (NO-7, two wall panels) of the account, its editor opened by a tap. */
    private FragmentHostActivity openOrder(StandIns hosts, FragmentHostActivity[] orders) throws Exception {
        // Only the account's uid is needed here; the order below is inserted under it.
        String uid = login(hosts);
        // The single item has sku_count 2, which the editor shows as "x2"; sku_info is stored as a
        // string nested inside the order_info string.
        JSONArray skus = new JSONArray().put(new JSONObject().put("_guid", "g-1").put("sku_no", "P1").put("sku_check_off", "")
                .put("sku_image", "").put("sku_name", "Wall panel").put("sku_price", "12.50").put("sku_unit", 1).put("sku_count", 2));
        // order_status 0 is what the seeded open order carries; the cancel test expects it to
        // become -1.
        hosts.cloud.state().insert("user.integrator.order", uid, new JSONObject()
                .put("order_no", "NO-7").put("order_type", "integrator_purchase").put("order_subject", "Shop 3").put("order_status", 0)
                .put("order_info", new JSONObject().put("sku_info", skus.toString()).toString())
                .put("order_customer", new JSONObject().put("uuid", "c-1").put("name", "Li Lei").toString()));
        // Slot 0 of the caller's array receives the list activity, since the method returns the
        // editor instead.
        orders[0] = openOrderList();
        RecyclerView orderList = orders[0].findViewById(R.id.recyclerView);
        waitFor(() -> orderList.getAdapter() != null && orderList.getAdapter().getItemCount() > 0);
        tapFirstRow(orderList);
        return open(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openOrderShowsItsGoodsAndDeliveryNoteAndIsCancelled() throws Exception {
        try (StandIns hosts = StandIns.startAll(app)) {
            FragmentHostActivity[] orders = new FragmentHostActivity[1];
            FragmentHostActivity form = openOrder(hosts, orders);
            assertEquals("x2", ((TextView) form.findViewById(R.id.sku_list_holder).findViewById(R.id.quantity)).getText().toString());

            // The delivery note opens in AppBrowserFragment, and its URI must end with the order
            // number as a query value.
            form.findViewById(R.id.sku_logistics).performClick();
            Intent note = shadowOf(app).getNextStartedActivity();
            assertEquals(AppBrowserFragment.class.getName(), note.getStringExtra("extra_className"));
            assertTrue(note.getStringExtra("Intents:extra_uri"), note.getStringExtra("Intents:extra_uri").endsWith("order_no=NO-7"));

            form.findViewById(R.id.global_sku_cancel).performClick();
            waitFor(form::isFinishing);
            // The cancel writes status -1 to the cloud row before the form finishes.
            assertEquals(-1, hosts.cloud.state().table("user.integrator.order").get(0).getInt("order_status"));
            assertTrue(form.isFinishing());
            // opened again, the cancelled order offers no Shipping
            tapFirstRow(orders[0].findViewById(R.id.recyclerView));
            // On reopening the cancelled order, the delivery-note control sku_logistics is hidden.
            assertEquals(View.GONE, open(shadowOf(app).getNextStartedActivity()).findViewById(R.id.sku_logistics).getVisibility());
        }
    }

    /** An order another phone already removed: the cancel shows the cloud's own answer and the form stays. */
    @Test
    public void cancelOfAnOrderTheCloudNoLongerHoldsShowsTheCloudsAnswer() throws Exception {
        try (StandIns hosts = StandIns.startAll(app)) {
            FragmentHostActivity form = openOrder(hosts, new FragmentHostActivity[1]);
            // The row is removed by order_no only after the editor has loaded it, so the cancel
            // reaches a cloud that no longer holds the order.
            hosts.cloud.state().delete("user.integrator.order", null, new JSONObject().put("order_no", "NO-7"), "order_no");

            form.findViewById(R.id.global_sku_cancel).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            // The dialog message is the cloud's answer text itself, and the form staying open lets
            // the user read it.
            assertEquals("not found", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            assertFalse(form.isFinishing());
        }
    }

    @Test
    public void editedOrderIsSavedUnderItsNumberAndItsRowReplaced() throws Exception {
        try (StandIns hosts = StandIns.startAll(app)) {
            FragmentHostActivity[] orders = new FragmentHostActivity[1];
            FragmentHostActivity form = openOrder(hosts, orders);
            ((EditText) form.findViewById(R.id.customer_subject)).setText("Shop 4");
            form.findViewById(R.id.global_sku_finish).performClick();
            waitFor(form::isFinishing);

            // Saving keys on the order number: the table must still hold one row, now with the new
            // subject, not a second order.
            assertEquals(1, hosts.cloud.state().table("user.integrator.order").size());
            assertEquals("Shop 4", hosts.cloud.state().table("user.integrator.order").get(0).getString("order_subject"));
            RecyclerView orderList = orders[0].findViewById(R.id.recyclerView);
            assertEquals(1, orderList.getAdapter().getItemCount());
            // The tap lays the list out so its first child exists; its subject text proves the row
            // was replaced in place.
            tapFirstRow(orderList);
            assertEquals("Shop 4", ((TextView) orderList.getChildAt(0).findViewById(R.id.customer)).getText().toString());
        }
    }
}
