package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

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

import app.command.StudyCodeCodec;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKTestCodeModeFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.PelriRoTestCodeModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/**
 * Job 13b: adding a device starts with its category. The categories come from the cloud, and each
 * one's filter marks what its devices offer: codes to test (IRtest) or codes to learn (IRstudy). With no study device
 * set, a tested category's brand asks which one tests its codes: the iCLICK remote or the hub, each its code test page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChooseDeviceCategoryTest {

    @Test
    public void cloudCategoriesAreListedWithWhatTheyOffer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts);
            IclickUser.openHome(app); // the home picked
            hosts.cloud.state().insert("iclick.category", null,
                    new JSONObject().put("category_id", "2").put("category_name", "TV").put("filter", "IRtest"));
            hosts.cloud.state().insert("iclick.category", null,
                    new JSONObject().put("category_id", "7").put("category_name", "Fan").put("filter", "IRstudy"));
            for (String brand : new String[]{"Sony", "Philips"}) {
                hosts.cloud.state().insert("iclick.pinpai", null, new JSONObject().put("protocol_type", "2").put("brand", brand));
            }

            iCLICKChooseDaleiFragment.launch(app, null); // no study device set, as the help's iCLICK remote guide opens it ("choose")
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

            // TV: its brands; a brand asks which study device tests its codes (a tap beside the choices closes it)
            IclickUser.tap(IclickUser.shownRow(host, R.id.recyclerView, "TV"));
            ShadowLooper.idleMainLooper();
            IclickUser.tap(IclickUser.shownRow(host, R.id.p_listView, "Sony"));
            host.findViewById(R.id.layout_secondary_panel).performClick();
            assertFalse(host.findViewById(R.id.studyDevice_iCLICK).isShown());
            assertNull(Shadows.shadowOf(app).peekNextStartedActivity());
            IclickUser.tap(IclickUser.shownRow(host, R.id.p_listView, "Sony"));
            Button remote = host.findViewById(R.id.studyDevice_iCLICK);
            Button hub = host.findViewById(R.id.studyDevice_PelriRo);
            assertEquals("iCLICK remote / Hub", remote.getText() + " / " + hub.getText());
            remote.performClick();
            assertEquals("Sony " + SuperiCLICKTestCodeModeFragment.class.getName(), tested(app));
            IclickUser.tap(IclickUser.shownRow(host, R.id.p_listView, "Philips"));
            hub.performClick();
            assertEquals("Philips " + PelriRoTestCodeModeFragment.class.getName(), tested(app));
        }
    }

    /** The brand and the page of the code test the app opened next. */
    private static String tested(Application app) throws Exception {
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        return new JSONObject(next.getStringExtra("Intents:extra_json_query")).getString("device_pinpai") + " " + next.getStringExtra("extra_className");
    }
}
