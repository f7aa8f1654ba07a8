package com.jalrolor.app.smartlink.yzk.ui.fragment;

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
import org.robolectric.annotation.LooperMode;

import app.command.ControllerManager;
import app.device.command.BrandInfo;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.fragment.SuperiCLICKBleIRTestCodeModeFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * The brand power-code test as the key panel opens it for a picked brand: the brand's power codes
 * come from the cloud, the panel shows the first key with its code count, and "send" has the
 * connected remote emit that code (command 12, "group/type:code").
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PowerCodeTestPanelTest {

    @Test
    public void theBrandsPowerCodesAreOfferedAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            hosts.cloud.state().insert("brandandmodel.powercode", null, new JSONObject().put("brand", "Acme").put("category", "2")
                    .put("power", "1/2/0A0B,0C0D"));
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
            BrandInfo acme = new BrandInfo();
            acme.brand = "Acme";
            acme.categoryId = "2";
            FragmentHostActivity page = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", SuperiCLICKBleIRTestCodeModeFragment.class.getName())
                    .putExtra("cloudcodeplan.v1:from", "from_ble")
                    .putExtra("com.jalrolor.app.smartlink.model:DevicePinpaiObject", acme.toJson().toString())).setup().get();

            IclickUser.waitFor(() -> page.findViewById(R.id.keycode_progress_info) != null
                    && ((TextView) page.findViewById(R.id.keycode_progress_info)).getText().length() > 0);
            TextView progress = page.findViewById(R.id.keycode_progress_info);
            assertEquals(app.getResources().getStringArray(R.array.pinpai_key_name_array)[0],
                    ((TextView) page.findViewById(R.id.keycode_name_text)).getText().toString());
            assertEquals(app.getString(R.string.test_code_progress_info, 1, 2), progress.getText().toString());

            // the page's find-and-connect dialog closes once the remote is connected
            String find = "SuperiCLICKBleIRTestCodeModeFragment:iCLICKBaseFragment";
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> page.getSupportFragmentManager().findFragmentByTag(find) == null);
            page.findViewById(R.id.send_button).performClick();
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(c -> c.startsWith("12;")));
            assertTrue(remote.received().toString(), remote.received().contains("12;1/2:0A0B,"));
        }
    }
}
