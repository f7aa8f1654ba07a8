/*
 * Shares one stored device from the share screen and checks the refusal of the owner's own number,
 * the cloud's share rows and the rows the list draws. The device JSON, the screen class and a type
 * id travel to the screen in the Bundle built before open.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import static com.jalrolor.app.smartlink.ui.UiTestSupport.MOBILE;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.device;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.idleUntil;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.loginWith;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.open;
import static com.jalrolor.app.smartlink.ui.UiTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.device.command.DeviceControllerObject;
import standin.StandIns;

/** Sharing one device (as a room's device list opens it) with two other users' numbers (the owner's own refused): the cloud gets the shares, the list shows a row per user, its name, number and delete icon. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareDevicesFragmentTest {

    @Test
    public void aDeviceIsSharedWithTwoNumbersListedOneRowEach() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            // The logged-in owner has one device; its stored JSON and id are what the share screen
            // sends.
            loginWith(app, hosts, device("accf23000001", "1", 2, 1, "AC"));
            // Two other accounts, named Li and Wang, whose names and numbers the list rows show.
            hosts.cloud.state().createAccount("13900000002", "x", 0).put("name", "Li");
            hosts.cloud.state().createAccount("13900000003", "x", 0).put("name", "Wang");
            DeviceControllerObject ac = stored("accf23000001");
            Bundle args = new Bundle();
            args.putString("Intents:extra_json_query", ac.json);
            args.putString("extra_className", ShareDevicesFragment.class.getName());
            // The type extra is set to the share-remoter id, and the first share row's dimen value
            // checked below is "remoter".
            args.putInt("Intents:extra_type", R.id.model_share_remoter_device);
            FragmentHostActivity share = open(app, args);
            ListView users = share.findViewById(R.id.list);
            // Before any share the list has no rows, so no name view can be found yet.
            assertNull(share.findViewById(R.id.name));

            EditText phone = share.findViewById(R.id.phone);
            // The owner's own number is refused at once with a toast, and it adds no row.
            phone.setText(MOBILE);
            share.findViewById(R.id.submit).performClick();
            assertEquals(app.getString(R.string.invalid_phone_number_is_owner), ShadowToast.getTextOfLatestToast());
            // Each share is awaited by recording the adapter count first and then waiting until it
            // grows.
            for (String number : new String[]{"13900000002", "13900000003"}) {
                int before = users.getAdapter().getCount();
                phone.setText(number);
                share.findViewById(R.id.submit).performClick();
                idleUntil(() -> users.getAdapter().getCount() > before);
            }

            // The first share row names the device by its id with dimen "remoter"; there are
            // exactly two rows, one per number.
            JSONObject sent = hosts.cloud.state().table("user.participation").get(0);
            assertEquals("remoter", sent.getString("dimen"));
            assertEquals(ac.id, sent.getLong("sid"));
            assertEquals(2, hosts.cloud.state().table("user.participation").size());
            // A ListView creates its child rows only during layout, so it is measured and laid out
            // at 1080 × 1920 before the children are read.
            users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            users.layout(0, 0, 1080, 1920);
            assertEquals(2, users.getChildCount());
            // The newest share comes first: Wang, shared second, is row 0, then Li.
            String[][] shown = {{"Wang", "13900000003"}, {"Li", "13900000002"}};
            for (int i = 0; i < 2; i++) {
                View row = users.getChildAt(i);
                assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.name)).getText().toString());
                assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.mobile)).getText().toString());
                assertNotNull(((ImageView) row.findViewById(R.id.delete)).getDrawable());
                // Each row shows a name, a number and a delete icon, but no phone input.
                assertNull(row.findViewById(R.id.phone));
            }
        }
    }
}
