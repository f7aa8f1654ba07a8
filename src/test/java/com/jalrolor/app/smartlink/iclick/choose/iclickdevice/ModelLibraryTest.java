package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKSearchDeviceCodeTestModeFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import app.command.ControllerManager;
import iclick.remote.ICLickRemoteHelper;
import standin.StandIns;

/** Job 13h: the model library lists the cloud's brands; a brand opens its models from the cloud; a model its code test. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ModelLibraryTest {

    @Test
    public void brandOpensItsModels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            hosts.cloud.state().insert("get.search.device.pinpai", null,
                    new JSONObject().put("pinpai_en", "Sony").put("pinpai_zh", "SN").put("type", 0));
            hosts.cloud.state().insert("get.search.device.info", null,
                    new JSONObject().put("model", "KD-55X").put("guid", "c-55").put("protocol_type", 1));
            hosts.cloud.state().insert("search.cloudcode.codeid", null, new JSONObject().put("code_id", "c-55")
                    .put("protocol_index", "7").put("protocol_type", 1).put("power", "Power:00ff"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", FromModelLibFindCommonDeviceBrandListFragment.class.getName());
            FragmentHostActivity brands = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            android.view.View brand = Hub.firstRow(brands);
            assertEquals("Sony", ((TextView) brand.findViewById(R.id.title1)).getText().toString());
            brand.performClick();

            FragmentHostActivity models = IclickUser.openNext(app, FragmentHostActivity.class);
            assertEquals("KD-55X", ((TextView) Hub.firstRow(models).findViewById(android.R.id.text1)).getText().toString());

            IclickUser.tapFirstRow(models);                    // the model: its keys from the cloud, then its code test
            Intent[] test = new Intent[1];
            IclickUser.waitFor(() -> (test[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(SuperiCLICKSearchDeviceCodeTestModeFragment.class.getName(), test[0].getStringExtra("extra_className"));
            assertTrue(test[0].getStringExtra("Intents:extra_json_query").contains("Power"));
        }
    }
}
