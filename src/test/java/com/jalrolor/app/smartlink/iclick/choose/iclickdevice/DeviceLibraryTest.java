package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.themefavor.MyDeviceLibraryNavigationFragment;
import com.jalrolor.app.smartlink.pelriro.Hub;
import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import standin.StandIns;

/** Job 13c: my device library's "smart device" entry opens the device library chooser with the cloud's categories. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceLibraryTest {

    @Test
    public void libraryListsTheCloudCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app)) {
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            hosts.cloud.state().insert("iclick.category", null, new JSONObject().put("protocol_type", "2").put("device_name", "TV")
                    .put("short_name", "TV").put("filter", "brand"));
            Intent intent = new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", MyDeviceLibraryNavigationFragment.class.getName());
            Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get().findViewById(R.id.btn_smart_device1).performClick();

            FragmentHostActivity library = IclickUser.openNext(app, FragmentHostActivity.class);
            assertEquals(app.getString(R.string.iclick_add_devide_by_options), library.getTitle().toString());
            assertEquals("TV", ((TextView) Hub.firstRow(library).findViewById(android.R.id.text1)).getText().toString());
        }
    }
}
