/*
 * A Robolectric test in which the class itself subscribes on the default EventBus, collecting
 * posted BrandInfo objects in chosen. It seeds two brand rows and logs in. It then launches the
 * brand list with from_ble and protocol type 2, clicks the second row and confirms the dialog.
 * Finally it checks that the screen finishes and that the posted brand carries that row's
 * pinpai_index.
 */
package com.jalrolor.app.smartlink.yzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.yzk.cloudcodeplan.v1.fragment.RemotePinpaiImageListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.device.command.BrandInfo;
import standin.StandIns;

/**
 * The IR brand list as the key panel opens it (protocol type 2): the cloud's brands are shown;
 * confirming one posts it to the caller and closes the list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YzkBrandListTest {
    /**
     * Filled by onBrand in the order EventBus posts arrive; the test reads only the first entry.
     */
    private final List<BrandInfo> chosen = new ArrayList<>();

    /**
     * EventBus calls this for each BrandInfo posted on the default bus while the test is
     * registered.
     */
    @Subscribe
    public void onBrand(BrandInfo brand) {
        chosen.add(brand);
    }

    @Test
    public void aConfirmedBrandGoesBackToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            YzkUser user = YzkUser.create(hosts);
            // Both brand rows are inserted with a null uid, unlike the per-user rows in the other
            // tests.
            hosts.cloud.state().insert("cloudcode.remoter.pinpai", null, new JSONObject().put("pinpai", "Acme").put("pinpai_index", "12"));
            hosts.cloud.state().insert("cloudcode.remoter.pinpai", null, new JSONObject().put("pinpai", "Zeta").put("pinpai_index", "40"));
            user.login(app);

            Bundle args = new Bundle();
            args.putString("cloudcodeplan.v1:from", "from_ble");
            args.putInt("cloudcodeplan.v1:protocol_type", 2);
            RemotePinpaiImageListFragment.launch(app, args);
            Activity brands = YzkUser.open(shadowOf(app).getNextStartedActivity(), 30);
            RecyclerView list = brands.findViewById(R.id.recyclerView);
            // A layout pass creates the row views, so getChildAt can return them.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            assertEquals(2, list.getAdapter().getItemCount());
            // Row 1 is the brand seeded with pinpai_index "40", so clicking it should post that
            // index.
            assertEquals("Zeta", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

            // Registration comes right before the click, so only the post made on confirm is
            // collected.
            EventBus.getDefault().register(this);
            list.getChildAt(1).performClick();
            YzkUser.idle(2);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            YzkUser.idle(2);
            assertTrue(brands.isFinishing());
            // brandIndex carries the seeded pinpai_index string unchanged.
            assertEquals("40", chosen.get(0).brandIndex);
        }
    }
}
