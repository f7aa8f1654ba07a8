/*
 * Exercises the integrator customer list in a FragmentHostActivity against the StandIns cloud,
 * sharing tapFirstRow and waitFor with IntegratorOrderListTest. addCustomer seeds one region row
 * for the form's city choice, then fills and saves the add form and waits for it to finish. The
 * first test deletes a seeded customer through its options and a confirmation, adds another
 * through addCustomer, and checks the cloud row, the shown name and phone, and the row height. The
 * second puts a contact on the clipboard and checks that the add form fills from it and empties
 * the clipboard.
 */
package com.jalrolor.app.smartlink.kt.integrator;

import static com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderListTest.tapFirstRow;
import static com.jalrolor.app.smartlink.kt.integrator.IntegratorOrderListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.database.AddressProvider;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.Account;
import standin.StandIns;

/** Job 46: a customer is deleted after its confirmation, and a new one added from the list's menu is saved in the cloud and listed by name in a row as high as its content; a copied contact fills the new-customer form. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IntegratorCustomerListTest {

    /** Adds a customer from the customer list's menu, as the user does: name, phone, a city of the region list, a street; saved. */
    static void addCustomer(Application app, FragmentHostActivity host, String name, String phone) throws InterruptedException {
        // Seeds one region row (Zhejiang, Hangzhou, Xihu, code 330106) in the local address table
        // for the form's city choice.
        ContentValues region = new ContentValues();
        region.put("admin_code", "330106");
        region.put("region_code", "330106");
        region.put("province", "Zhejiang");
        region.put("city", "Hangzhou");
        region.put("region_name", "Xihu");
        app.getContentResolver().insert(AddressProvider.AddressTable.CONTENT_URI, region);
        // The menu's add item starts the form, which is built here from the recorded intent.
        shadowOf(host).clickMenuItem(R.id.id_add);
        FragmentHostActivity form = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.usr_name_input)).setText(name);
        ((EditText) form.findViewById(R.id.tel_input)).setText(phone);
        form.findViewById(R.id.edit_city).performClick();
        // Idling adds the address dialog fragment, so it can be found by its tag and confirmed.
        ShadowLooper.idleMainLooper();
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("ProCityDisEditPopView:AddressChooseDialogFragment"))
                .requireView().findViewById(R.id.button_confirm).performClick();
        ((EditText) form.findViewById(R.id.edit_place_detail)).setText("2 Lake Road");
        form.findViewById(R.id.button_save).performClick();
        // Returns only once the form finishes, which callers rely on before reading the cloud
        // table.
        waitFor(form::isFinishing);
    }

    @Test
    public void customerIsDeletedAndANewOneAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // Only the uid matters here: the customer row is inserted under it.
            JSONObject user = hosts.cloud.state().createAccount("13800000000", "PWD", 0);
            Account.fromJson(user).save(app.getContentResolver(), null);
            hosts.cloud.state().insert("user.integrator.customer", user.getString("uid"), new JSONObject()
                    .put("uuid", "c-1").put("name", "Li Lei").put("tel", "13900000000"));

            Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("extra_className", IntegratorCustomerListFragment.class.getName());
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            RecyclerView list = host.findViewById(R.id.recyclerView);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            // Taps the seeded customer's row to open its options.
            tapFirstRow(list);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
            // Option 2 is the delete entry; idling shows its confirmation, whose positive button
            // is pressed next.
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The list empties, and the cloud table keeps no customer.
            waitFor(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(0, list.getAdapter().getItemCount());
            assertTrue(hosts.cloud.state().table("user.integrator.customer").isEmpty());

            addCustomer(app, host, "Han Mei", "13700000000");

            // addCustomer has already waited for the form to finish, so the cloud row is read
            // without another wait.
            assertEquals("Han Mei", hosts.cloud.state().table("user.integrator.customer").get(0).getString("name"));
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            tapFirstRow(list);
            // Child 0 is the only customer, now showing the name and phone typed in the form.
            assertEquals("Han Mei", ((TextView) list.getChildAt(0).findViewById(R.id.customer_name)).getText().toString());
            assertEquals("13700000000", ((TextView) list.getChildAt(0).findViewById(R.id.customer_phone)).getText().toString());
            // the row is as high as its content, not as the list
            android.view.View row = list.getChildAt(0);
            int shown = row.getHeight();
            // Measuring again with the shown width fixed and the height unspecified gives the
            // content's own height; a row stretched to the list's height would differ from it.
            row.measure(android.view.View.MeasureSpec.makeMeasureSpec(row.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
            assertEquals(row.getMeasuredHeight(), shown);
        }
    }

    @Test
    public void copiedContactFillsTheNewCustomerForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            Account.fromJson(hosts.cloud.state().createAccount("13800000000", "PWD", 0)).save(app.getContentResolver(), null);
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            // One line of four space-separated parts that the form is expected to split into name,
            // phone, shop and street.
            clipboard.setPrimaryClip(ClipData.newPlainText("", "Hanmei 13700000000 Shop5 LakeRoad2"));

            Intent intent = new Intent(app, FragmentHostActivity.class).putExtra("extra_className", IntegratorCustomerListFragment.class.getName());
            FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            shadowOf(host).clickMenuItem(R.id.id_add);
            FragmentHostActivity form = Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // Advances the paused looper by 400 ms, so work the form posts with a delay up to then
            // runs before the fields are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

            assertEquals("Hanmei", ((EditText) form.findViewById(R.id.usr_name_input)).getText().toString());
            assertEquals("13700000000", ((EditText) form.findViewById(R.id.tel_input)).getText().toString());
            assertEquals("Shop5", ((EditText) form.findViewById(R.id.integrator_search)).getText().toString());
            assertEquals("LakeRoad2", ((EditText) form.findViewById(R.id.edit_place_detail)).getText().toString());
            // After the form takes the contact, the clipboard holds empty text.
            assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }
}
