package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.command.ControllerManager;
import app.device.command.BrandRecord;
import app.device.command.DeviceKey;
import app.device.edit.ICLICKAddDeviceHelper;
import app.util.PreferenceHelper;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddIRDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 15 (learning a key): on the learning page of a new IR device, an empty key's "learn IR" asks the connected
 * remote to learn (command 15 with the IR study type); the code it learned is named (a name with a separator
 * character is refused with its message) and kept on that key; the panel's save takes the key to the cloud.
 * Then job 10: the saved new remote is offered to the user's remote and, confirmed, copied to it over BLE.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LearnKeyTest {

    @Test
    public void learnedKeyIsNamedAndSavedToTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")}, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
            // the learning video was shown today: the guide's button goes straight on
            PreferenceHelper.getInstance().defaultPrefs.edit().putLong("key_id_study_guild_display_time", System.currentTimeMillis()).commit();
            Activity host = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(app, FragmentHostActivity.class)
                    .putExtra("extra_className", AddIRDeviceQuickGuildFragment.class.getName())).setup().get();
            BrandRecord fan = new BrandRecord();
            fan.deviceName = "Fan";
            fan.setName = "Fan";
            ICLICKAddDeviceHelper.goToStudyCode(host, R.id.studyDevice_iCLICK, StudyCodeModePanelFragment.STUDY_TYPE_FIRST, false, fan);
            IclickUser.openNext(app, FragmentHostActivity.class).findViewById(R.id.start_study_btn).performClick();
            FragmentHostActivity page = IclickUser.openNext(app, FragmentHostActivity.class);
            IclickUser.advertiseWhenScanned(remote.setLearnedCode("3000AABBCCDDEEFF11"));
            IclickUser.waitForBle(() -> page.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
            Fragment study = page.getSupportFragmentManager().getFragments().get(0);

            study.getView().findViewById(R.id.key1).performClick(); // an empty key: its actions
            ShadowDialog.getLatestDialog().findViewById(R.id.get_ir_study_code).performClick();
            IclickUser.waitForBle(() -> study.getChildFragmentManager().findFragmentByTag("StudyCodeModePanelFragment:TestAndRenameDialogFragment") != null);
            DialogFragment rename = (DialogFragment) study.getChildFragmentManager().findFragmentByTag("StudyCodeModePanelFragment:TestAndRenameDialogFragment");
            ((EditText) rename.getDialog().findViewById(R.id.input)).setText("Po;wer");
            rename.getDialog().findViewById(R.id.button_confirm).performClick();
            TextView refused = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.rf_433_default_alias_invalid_char), refused.getText().toString());
            assertTrue(rename.getDialog().isShowing());
            ((EditText) rename.getDialog().findViewById(R.id.input)).setText("Power");
            rename.getDialog().findViewById(R.id.button_confirm).performClick();

            assertEquals("[15;117]", remote.received().toString());
            DeviceKey learned = (DeviceKey) study.getView().findViewById(R.id.key1).getTag();
            assertEquals("Power", learned.name);
            assertEquals("Power", ((TextView) study.getView().findViewById(R.id.key1)).getText().toString());
            assertEquals("3000AABBCCDDEEFF11", learned.values.get(0).value);
            assertEquals(DeviceKey.FORMAT_SHORT_CODE, learned.values.get(0).format); // an IR code of the short form

            study.getView().findViewById(R.id.button_save).performClick(); // the device and its keys go to the cloud
            IclickUser.waitForBle(page::isFinishing); // saved: the learning page closes and hands the new remote to the sync
            assertTrue(page.isFinishing());
            JSONObject saved = hosts.cloud.state().find("device.controller", null, new JSONObject().put("device_setname", "Fan"), "device_setname").get(0);
            assertEquals("Fan", saved.getString("device_setname"));
            JSONObject key = new JSONArray(saved.getString("ykmessageStr")).getJSONObject(0);
            assertEquals("Power", key.getString("key_name"));
            assertEquals("3000AABBCCDDEEFF11", key.getJSONArray("key_value").getJSONObject(0).getString("value"));

            // job 10: confirmed, the new remote is copied to the user's remote over BLE
            IclickUser.confirmCopyToRemote(app, remote, "Fan");
        }
    }
}
