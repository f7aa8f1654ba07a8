package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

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
import app.command.StudyCodeCodec;
import app.util.Md5Util;
import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Job 13b: adding a device starts with its category. The categories come from the cloud, and each
 * one's filter marks what its devices offer: codes to test (IRtest) or codes to learn (IRstudy).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChooseDeviceCategoryTest {

    @Test
    public void cloudCategoriesAreListedWithWhatTheyOffer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        try (StandIns hosts = StandIns.startAll(app)) {
            JSONObject created = hosts.cloud.state().createAccount("13800000000", Md5Util.md5("secret").toUpperCase(), 0);
            Account.fromJson(created).save(app.getContentResolver(), null);
            hosts.cloud.state().insert("iclick.category", null,
                    new JSONObject().put("category_id", "2").put("category_name", "TV").put("filter", "IRtest"));
            hosts.cloud.state().insert("iclick.category", null,
                    new JSONObject().put("category_id", "7").put("category_name", "Fan").put("filter", "IRstudy"));

            iCLICKChooseDaleiFragment.launch(app, null);
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            Activity host = Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get();
            RecyclerView list = host.findViewById(R.id.recyclerView);
            for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }

            assertEquals(2, list.getAdapter().getItemCount());
            assertTrue(StudyCodeCodec.isFlagB(2));
            assertTrue(StudyCodeCodec.isFlagC(7));
            assertFalse(StudyCodeCodec.isFlagC(2));
        }
    }
}
