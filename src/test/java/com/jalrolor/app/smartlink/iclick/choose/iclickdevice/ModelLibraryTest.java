package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKSearchDeviceCodeTestModeFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import app.command.ControllerManager;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 13h: the model library lists the cloud's brands; a brand opens its models from the cloud (two brands, each only its own); an AC model its code test
 * (after "next" the remote connected), a TV model its full code on a new device's page: a key's test reaches the remote
 * and the page saves the device with the code to the cloud (an unnamed AC asks for its name first).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ModelLibraryTest {

    @Test
    public void aModelsCodeIsTestedOnTheRemoteAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, new JSONObject[]{new JSONObject().put("name", "Hall")}, IclickUser.remote("Hall remote", "accf23000001"));
            hosts.cloud.state().insert("get.search.device.pinpai", null,
                    new JSONObject().put("pinpai_en", "Sony").put("pinpai_zh", "SN").put("type", 0));
            hosts.cloud.state().insert("get.search.device.pinpai", null,
                    new JSONObject().put("pinpai_en", "LG").put("pinpai_zh", "LG").put("type", 0));
            hosts.cloud.state().insert("get.search.device.info", null,
                    new JSONObject().put("model", "KD-55X").put("guid", "c-55").put("protocol_type", 1).put("brand_en", "Sony"));
            hosts.cloud.state().insert("search.cloudcode.codeid", null, new JSONObject().put("code_id", "c-55")
                    .put("protocol_index", "7").put("protocol_type", 1).put("power", "Power:00ff"));
            hosts.cloud.state().insert("get.search.device.info", null,            // a TV model: its full code, no test step
                    new JSONObject().put("model", "TV-43").put("guid", "c-43").put("protocol_type", 2).put("brand", "Sony").put("brand_en", "Sony"));
            hosts.cloud.state().insert("get.search.device.info", null,            // another brand's model
                    new JSONObject().put("model", "OLED-65").put("guid", "c-65").put("protocol_type", 2).put("brand", "LG").put("brand_en", "LG"));
            hosts.cloud.state().insert("search.cloudcode.codeid", null, new JSONObject().put("code_id", "c-43")
                    .put("protocol_index", "7").put("protocol_type", 2).put("power", "Power:00fe"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", FromModelLibFindCommonDeviceBrandListFragment.class.getName());
            FragmentHostActivity brands = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            android.view.View brand = Hub.firstRow(brands);
            assertEquals("Sony", ((TextView) brand.findViewById(R.id.title1)).getText().toString());
            brand.performClick();

            FragmentHostActivity models = IclickUser.openNext(app, FragmentHostActivity.class);
            assertEquals("KD-55X", ((TextView) Hub.firstRow(models).findViewById(android.R.id.text1)).getText().toString());
            assertEquals(2, ((RecyclerView) models.findViewById(R.id.recyclerView)).getAdapter().getItemCount()); // Sony's two models only
            IclickUser.shownRow(brands, R.id.recyclerView, "LG").performClick();   // the other brand: its one model only
            FragmentHostActivity lg = IclickUser.openNext(app, FragmentHostActivity.class);
            assertEquals("OLED-65", ((TextView) Hub.firstRow(lg).findViewById(android.R.id.text1)).getText().toString());
            assertEquals(1, ((RecyclerView) lg.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

            IclickUser.tapFirstRow(models);                    // the model: its keys from the cloud, then its code test
            Intent[] test = new Intent[1];
            IclickUser.waitFor(() -> (test[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(SuperiCLICKSearchDeviceCodeTestModeFragment.class.getName(), test[0].getStringExtra("extra_className"));
            assertTrue(test[0].getStringExtra("Intents:extra_json_query").contains("Power"));
            IclickUser.bindServices(app);
            FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, test[0]).setup().get();
            page.findViewById(R.id.btn_next).performClick();                     // "next": the remote connects, the code's keys show
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> page.findViewById(R.id.key1) != null);
            page.findViewById(R.id.button_save).performClick();                  // saved without a name: the page asks for one
            ShadowLooper.idleMainLooper();
            android.app.Dialog name = ShadowDialog.getLatestDialog();
            ((android.widget.EditText) name.findViewById(R.id.input)).setText("Bedroom AC");
            name.findViewById(R.id.button_confirm).performClick();
            testAndSave(page, remote, "12;0/1:00ff,");
            assertTrue(saved(hosts, "Bedroom AC").contains("00ff"));
            Shadows.shadowOf(app).getNextStartedActivity();                       // (the copy to the remote, offered next)

            IclickUser.tap(IclickUser.shownRow(models, R.id.recyclerView, "TV-43"));     // the TV model: its full code on a new device's page
            Intent[] tv = new Intent[1];
            IclickUser.waitFor(() -> (tv[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            FragmentHostActivity tvPage = Robolectric.buildActivity(FragmentHostActivity.class, tv[0]).setup().get();
            IclickUser.waitForBle(() -> tvPage.findViewById(R.id.key1) != null && tvPage.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().stream()
                    .noneMatch(f -> f instanceof androidx.fragment.app.DialogFragment));
            testAndSave(tvPage, remote, "12;0/1:00fe,");
            assertTrue(saved(hosts, "Sony").contains("00fe"));
        }
    }

    private static String saved(StandIns hosts, String name) throws Exception {
        return hosts.cloud.state().find("device.controller", null, new JSONObject().put("device_setname", name), "device_setname").get(0).getString("ykmessageStr");
    }

    /** Tests the page's first key on the remote (which gets the code) and saves the page, which closes once saved. */
    private static void testAndSave(FragmentHostActivity page, BleRemote remote, String sent) throws InterruptedException {
        page.findViewById(R.id.key1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.request_test_code).performClick();
        IclickUser.waitForBle(() -> remote.received().contains(sent));
        page.findViewById(R.id.button_save).performClick();
        IclickUser.waitForBle(page::isFinishing);
    }
}
