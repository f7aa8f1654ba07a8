package com.jalrolor.app.smartlink.iclick.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.command.ControllerManager;
import app.device.command.BrandRecord;
import app.device.edit.ICLICKAddDeviceHelper;
import app.util.PreferenceHelper;
import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.AddIRDeviceQuickGuildFragment;
import com.jalrolor.app.smartlink.iclick.IclickUser;
import com.jalrolor.app.smartlink.iclick.ui.activity.iCLICKCopyDeviceToRemoteActivity;
import com.jalrolor.app.smartlink.yzk.ui.fragment.StudyCodeModePanelFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import iclick.remote.ICLickRemoteHelper;
import standin.BleRemote;
import standin.StandIns;

/**
 * Job 15 -> 10 (sync to the remote after adding): a newly learned remote, once saved to the cloud, is offered to the
 * user's remote and, confirmed, copied to it over BLE with its learned key.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LearnedRemoteSyncTest {

    @Test
    public void aSavedNewRemoteIsCopiedToTheRemote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandIns hosts = StandIns.startAll(app); BleRemote remote = IclickUser.bleRemote("AC:CF:23:00:00:01", "pl_0001")) {
            IclickUser.signIn(app, hosts, new JSONObject[] {new JSONObject().put("name", "Hall")}, IclickUser.remote("Hall remote", "accf23000001"));
            ICLickRemoteHelper.setCurrentRemote(ControllerManager.getInstance().getAllDevicesCopy().get(0));
            IclickUser.bindServices(app);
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
            study.getView().findViewById(R.id.key1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.get_ir_study_code).performClick();
            IclickUser.waitForBle(() -> study.getChildFragmentManager().findFragmentByTag("StudyCodeModePanelFragment:TestAndRenameDialogFragment") != null);
            DialogFragment rename = (DialogFragment) study.getChildFragmentManager().findFragmentByTag("StudyCodeModePanelFragment:TestAndRenameDialogFragment");
            ((EditText) rename.getDialog().findViewById(R.id.input)).setText("Power");
            rename.getDialog().findViewById(R.id.button_confirm).performClick();

            study.getView().findViewById(R.id.button_save).performClick();
            IclickUser.waitForBle(page::isFinishing); // saved: the page hands the new remote to the sync
            iCLICKCopyDeviceToRemoteActivity copy = IclickUser.openNext(app, iCLICKCopyDeviceToRemoteActivity.class);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            android.widget.TextView status = copy.findViewById(R.id.status_text);
            String done = app.getString(2131888181);
            IclickUser.waitForBle(() -> done.contentEquals(status.getText()));

            assertTrue(remote.received().toString(), remote.received().stream().anyMatch(s -> s.startsWith("1;") && s.contains("Fan")));
        }
    }
}
