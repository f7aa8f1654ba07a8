/*
 * Opens a dialog-styled activity that hosts a single sync fragment, chosen from the int extra
 * "extra_from", in R.id.main_content. launch copies the caller's bundle into the intent, and
 * onCreate hands the same extras to the fragment as its arguments, so every key the caller sets
 * reaches the fragment. When the chosen fragment is an AbstractSyncDataToPelriRoFragment, the
 * activity registers itself as its result listener. onComplete then closes the activity only if
 * the exit-after-finish extra is true.
 */
package com.jalrolor.app.smartlink.pelriro.ui.activity;

import app.util.DebugLog;

import callback.SyncResultCallback;

import app.device.command.DeviceControllerObject;

import com.google.android.material.shape.MaterialShapeDrawable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.AbstractSyncDataToPelriRoFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.PelriRoOneKeyRecoveryFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.PelriRoOneKeySyncFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.SyncBusListenRuleToPelriRoFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.SyncCWPDevicesToPelriRoFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.SyncCWPToPelriRoFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.SyncDeviceInfoToPelriRoFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.SyncIfThenDataToPelriRoFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.SyncRS232ToPelriRoFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.SyncSceneToPelriRoFragment;
import com.melritor.app.kit.ui.activity.QADKActionbarActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;

public class SyncDataToPelriRoDialogActivity extends QADKActionbarActivity implements SyncResultCallback<Object> {
    /**
     * The bundle should carry "SyncDataToPelriRoDialogActivity:extra_from" set to one of the
     * resource ids checked in onCreate; any other value makes the activity close itself as soon as
     * it is created.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SyncDataToPelriRoDialogActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onComplete(Object result, DeviceControllerObject deviceControllerObject) {
        // The result and the controller are ignored; finishing is the only effect. If the extra is
        // absent, the default false keeps the activity open after a sync completes.
        if (getIntent().getBooleanExtra("SyncDataToPelriRoDialogActivity:extra_exit_after_finish", false)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepScreenOn();
        setContentView(R.layout.dialog_activity_panel);
        MaterialShapeDrawable bg = BaseDialogFragment.createWindowBackgroundDrawable(asContext(), getWindow(), getClass());
        // When no drawable is returned, the window keeps the background from its theme.
        if (bg != null) {
            getWindow().setBackgroundDrawable(bg);
        }
        //根据extra_from决定同步数据的面板
        int extra_from = getIntent().getIntExtra("SyncDataToPelriRoDialogActivity:extra_from", 0);
        Fragment syncDataFragment = null;
        // Several entry points can share one panel; for example, command_sync_auto_rule and
        // auto_rule_change_sync_hub both open the if-then sync fragment.
        if (extra_from == R.id.command_sync_auto_rule || extra_from == R.id.pelriro_dialog_sync || extra_from == R.id.jalrolor_syndata_to_super_repeater_child_lock || extra_from == R.id.auto_rule_change_sync_hub) {
            syncDataFragment = new SyncIfThenDataToPelriRoFragment();
        } else if (extra_from == R.id.command_sync_home_scene || extra_from == R.id.command_ddc || extra_from == R.id.menu_super_repeater_scene_import_item || extra_from == R.id.query_sync_iclick_scene_data || extra_from == R.id.model_add_iclick_scene_sync_hub) {
            syncDataFragment = new SyncSceneToPelriRoFragment();
        } else if (extra_from == R.id.command_sync_bus_cwp || extra_from == R.id.cwp_publish_to_super_repeater) {
            syncDataFragment = new SyncCWPToPelriRoFragment();
        } else if (extra_from == R.id.command_sync_bus_cwp_devices) {
            syncDataFragment = new SyncCWPDevicesToPelriRoFragment();
        } else if (extra_from == R.id.command_sync_data) {
            syncDataFragment = new PelriRoOneKeySyncFragment();
        } else if (extra_from == R.id.command_sync_bus_listen_rule || extra_from == R.id.iclick_rule_sync_to_pelriro) {
            syncDataFragment = new SyncBusListenRuleToPelriRoFragment();
        } else if (extra_from == R.id.command_sync_rs232_device) {
            syncDataFragment = new SyncRS232ToPelriRoFragment();
        } else if (extra_from == R.id.command_recovery_data) {
            syncDataFragment = new PelriRoOneKeyRecoveryFragment();
        } else if (extra_from == R.id.command_sync_device_info || extra_from == R.id.button_sync_inner_device_replace_device) {
            syncDataFragment = new SyncDeviceInfoToPelriRoFragment();
        }
        if (syncDataFragment != null) {
            // The whole intent extras, including extra_from and the exit flag, become the
            // fragment's arguments; the fragment is not given a separate bundle.
            syncDataFragment.setArguments(getIntent().getExtras());
            // Only fragments of the abstract sync type can report back here; other fragments never
            // trigger onComplete.
            if (syncDataFragment instanceof AbstractSyncDataToPelriRoFragment) {
                ((AbstractSyncDataToPelriRoFragment) syncDataFragment).setResultListener(this);
            }
            // replace swaps out whatever is already in main_content, so the container holds only
            // this one panel.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, syncDataFragment, "").commit();
        } else {
            // An unmatched source is logged with its value and the activity finishes, instead of
            // showing an empty panel.
            DebugLog.debugPrint("SyncDataToPelriRoDialogActivity", "onCreate 未知的同步来源 " + extra_from + ", 关闭activity");
            asAppCompatActivity().finish();
        }
    }

}
