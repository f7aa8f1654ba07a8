package com.jalrolor.app.smartlink.yzk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.device.edit.ICLICKAddDeviceHelper;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * The brand power-code test as a device's edit page opens it ("device code", a brand): the brand's power codes
 * come from the cloud, the panel shows the first key with its code count, and "send" has the connected remote emit
 * that code (command 12, "group/type:code"); the remote's "12;OK" shows its success and the yes / no buttons, and a
 * "yes" hands the code back to the edit page's keys.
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
            hosts.cloud.state().insert("cloudcode.remoter.pinpai", null, new JSONObject().put("pinpai", "Acme").put("category_id", "2"));
            IclickUser.signIn(app, hosts, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
            DeviceControllerObject box = new DeviceControllerObject(); // a BLE device's edit page, as the add helper opens it
            box.loadFromJson(new JSONObject().put("device_name", "TV box").put("device_setname", "TV box").put("device_type", "20")
                    .put("protocol_type", "4010").put("record_id", -1).put("ykmessageStr", "[]"));
            ICLICKAddDeviceHelper.addDevice(app, box);
            FragmentHostActivity edit = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote);
            IclickUser.waitForBle(() -> edit.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().stream()
                    .noneMatch(f -> f instanceof DialogFragment));
            edit.findViewById(R.id.button_try_ir).performClick(); // "device code": confirmed, the brand list opens
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            ShadowLooper.idleMainLooper();
            FragmentHostActivity brands = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.tap(IclickUser.shownRow(brands, R.id.recyclerView, "Acme")); // confirmed, the list hands the brand back
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);

            IclickUser.waitFor(() -> page.findViewById(R.id.keycode_progress_info) != null
                    && ((TextView) page.findViewById(R.id.keycode_progress_info)).getText().length() > 0);
            TextView progress = page.findViewById(R.id.keycode_progress_info);
            assertEquals(app.getResources().getStringArray(R.array.pinpai_key_name_array)[0],
                    ((TextView) page.findViewById(R.id.keycode_name_text)).getText().toString());
            assertEquals(app.getString(R.string.test_code_progress_info, 1, 2), progress.getText().toString());

            // the page's find-and-connect dialog closes on the remote the edit page connected
            String find = "SuperiCLICKBleIRTestCodeModeFragment:iCLICKBaseFragment";
            IclickUser.waitForBle(() -> page.getSupportFragmentManager().findFragmentByTag(find) == null);
            page.findViewById(R.id.send_button).performClick();
            IclickUser.waitForBle(() -> remote.received().stream().anyMatch(c -> c.startsWith("12;")));
            assertTrue(remote.received().toString(), remote.received().contains("12;1/2:0A0B,"));
            View yes = page.findViewById(R.id.yes);
            IclickUser.waitForBle(() -> yes.getVisibility() == View.VISIBLE); // the remote's "12;OK": yes / no
            assertTrue(ShadowToast.showedToast(app.getString(R.string.remote_test_success)));
            assertEquals(View.VISIBLE, page.findViewById(R.id.no).getVisibility());

            yes.performClick(); // the only key matched: its code goes back to the edit page's keys
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(page.isFinishing());
            RecyclerBaseAdapter<DeviceKey> keys = (RecyclerBaseAdapter<DeviceKey>) ((RecyclerView) edit.findViewById(R.id.recyclerView2)).getAdapter();
            boolean listed = false;
            for (int i = 0; i < keys.getItemCount(); i++) {
                listed |= "0A0B".equals(keys.getItem(i).values.get(0).value);
            }
            assertTrue("the confirmed power code is among the edit page's keys", listed);
        }
    }
}
