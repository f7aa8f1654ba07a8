/*
 * Launches and hosts one sync of device data to an iCLICK remote. The static start methods put
 * device JSON and flags into the intent extras and launch the activity. onCreate then takes one of
 * two routes. A nonzero sync_data_from id goes to startDataFlow and a hub fragment. Otherwise a
 * single-device or group copy fragment is shown, with an optional confirm dialog first. Groups
 * pass through the static deviceGroup field, not the intent, and sourceDevice is the fallback for
 * the remote's JSON. Every fragment created here gets this activity as its callback, so results
 * arrive in onComplete, which may post a Bluetooth disconnect, open the finish guide and close the
 * activity.
 */
package com.jalrolor.app.smartlink.iclick.ui.activity;

import app.util.DebugLog;

import callback.SyncResultCallback;

import app.device.command.BrandRecord;
import app.device.command.DeviceControllerObject;

import app.bluetooth.DeviceHolder;

import app.common.toast.SmartLinkApplication;

import app.command.StudyCodeCodec;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKAddDeviceFinishGuildFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKCopyDeviceGroupToRemoteFragment;
import com.jalrolor.app.smartlink.iclick.ui.fragment.iCLICKCopyDeviceToRemoteFragment;
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub.iCLICKHubOneKeySyncFragment;
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub.iCLICKHubSyncIfThenDataFragment;
import com.jalrolor.app.smartlink.kt.iclick.ui.fragment.iCLICKClearSyncedTestDataFragment;
import com.melritor.app.kit.ui.activity.QADKActionbarActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;

import dialog.DialogHelper;

import iclick.remote.ICLickRemoteHelper;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import event.BleDeviceConnectCancelEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts one sync flow to an iCLICK remote and receives its result through SyncResultCallback. Which
 * fragment it shows depends on the intent extras set by the static start methods below.
 */
public class iCLICKCopyDeviceToRemoteActivity extends QADKActionbarActivity implements SyncResultCallback<DeviceControllerObject> {

    /**
     * Every start method ends here, so the intent extras, together with the two static fields, are
     * all onCreate has to work from.
     */
    public static void launch(Context context, Bundle extras) {
        Intent intent = new Intent(context, iCLICKCopyDeviceToRemoteActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * 同步设备到iClick
     *
     * @param context
     * @param deviceItemRecord 操作设备对象信息
     * @param extras           请传指定以下值
     *                         <ol>
     *                         <li>extra_sync_data_from: 必须提供</li>
     *                         <li> extra_show_confirm_dialog: 是否需要提示同步数据.</li>
     *                         </ol>
     */
    public static void startSyncDevice(Context context, DeviceControllerObject deviceItemRecord, Bundle extras) {
        DebugLog.debugPrint("iCLICKCopyDeviceToRemoteActivity", "startSyncDeviceGroupToiCLICK()");
        if (extras == null) {
            extras = new Bundle();
        }
        // The exit-after-finish flag is set to true only when the caller has not set it, so an
        // explicit false keeps the activity open after onComplete.
        if (!extras.containsKey("iCLICKCopyDeviceToRemoteFragment:extra_exit_after_finish")) {
            extras.putBoolean("iCLICKCopyDeviceToRemoteFragment:extra_exit_after_finish", true);
        }

        // The sync_data_from key must be present or this throws before anything launches. onCreate
        // reads it as an int, and a nonzero value sends the activity into startDataFlow instead of
        // the device copy path.
        if (!extras.containsKey("iCLICKCopyDeviceToRemoteActivity:extra_sync_data_from")) {
            throw new RuntimeException("EXTRA_SYNC_DATA_FROM must not empty");
        }


        // The remote's JSON comes from deviceItemRecord when one is given, else from the static
        // sourceDevice. If both are null the extra is left out.
        if (deviceItemRecord != null) {
            extras.putString("EXTRA_iCLICK_JSON", deviceItemRecord.json);
        } else if (sourceDevice != null) {
            extras.putString("EXTRA_iCLICK_JSON", sourceDevice.json);
        }

        launch(context, extras);
    }

    /**
     * Written by startSyncDeviceGroup and read by onCreate when it builds the group fragment.
     * Because it is static, it keeps the last group passed in until the next group start replaces
     * it.
     */
    public static List<DeviceControllerObject> deviceGroup;
    /**
     * Fallback source for EXTRA_iCLICK_JSON in all three start methods when the caller passes no
     * controller record.
     */
    public static DeviceControllerObject sourceDevice;

    /**
     * 开始同步设备组到iClick
     *
     * @param context
     * @param deviceGroup      需要同步到到设备
     * @param deviceItemRecord 操作设备对象信息
     * @param extras
     */
    public static void startSyncDeviceGroup(Context context, List<DeviceControllerObject> deviceGroup, DeviceControllerObject deviceItemRecord, Bundle extras) {
        DebugLog.debugPrint("iCLICKCopyDeviceToRemoteActivity", "startSyncDeviceGroupToiCLICK()");
        if (extras == null) {
            extras = new Bundle();
        }
        // Unlike startSyncDevice, both flags are forced to true here, whatever the caller set. No
        // sync_data_from check is made, so onCreate takes the device path unless the caller
        // supplied a nonzero id.
        extras.putBoolean("iCLICKCopyDeviceToRemoteFragment:extra_exit_after_finish", true);
        extras.putBoolean("iCLICKCopyDeviceToRemoteActivity:extra_sync_device_group", true);
        // The list is not put into the extras. onCreate hands this static reference to setDevices.
        iCLICKCopyDeviceToRemoteActivity.deviceGroup = deviceGroup;

        if (deviceItemRecord != null) {
            extras.putString("EXTRA_iCLICK_JSON", deviceItemRecord.json);
        } else if (sourceDevice != null) {
            extras.putString("EXTRA_iCLICK_JSON", sourceDevice.json);
        }
        launch(context, extras);
    }

    public static void startSyncToICLICK(Context context, DeviceControllerObject keyDeviceItem, DeviceControllerObject manageController, Bundle data) {
        // Returns without launching anything when StudyCodeCodec.needsExtraPayload is false for
        // the key device.
        if (!StudyCodeCodec.needsExtraPayload(keyDeviceItem)) {
            return;
        }
        DebugLog.debugPrint("iCLICKCopyDeviceToRemoteActivity", "startSyncToiCLICK() " + keyDeviceItem.getDisplayName());
        if (data == null) {
            data = new Bundle();
        }
        // onCreate parses this JSON into a DeviceControllerObject or BrandRecord on the single-device path.
        data.putString("Intents:extra_json_query", keyDeviceItem.json);

        //provide iclick info
        if (manageController != null) {
            data.putString("EXTRA_iCLICK_JSON", manageController.json);
        } else if (sourceDevice != null) {
            data.putString("EXTRA_iCLICK_JSON", sourceDevice.json);
        }


        // No exit-after-finish default is added on this path, so onComplete finishes the activity
        // only if the caller's bundle asked for it.
        launch(context, data);
    }

    @Override
    public void onComplete(DeviceControllerObject syncResult, DeviceControllerObject iclickDeviceInfoInput) {
        // The protocol type is read from syncResult, but the Bluetooth device is looked up from
        // iclickDeviceInfoInput, so both arguments are used.
        int protocolType = StudyCodeCodec.getProtocolType(syncResult);

        // Protocol type 4010 marks the devices that need a Bluetooth disconnect after syncing. Group
        // syncs skip it, so the connection stays up between group members.
        if (!getIntent().getBooleanExtra("iCLICKCopyDeviceToRemoteActivity:extra_sync_device_group", false) && 4010 == protocolType) {
            // A DeviceHolder is posted on the default EventBus only when findBluetoothDevice
            // returns a device. A null result skips the post.
            BluetoothDevice bluetoothDevice = ICLickRemoteHelper.findBluetoothDevice(iclickDeviceInfoInput);
            if (bluetoothDevice != null) {
                //断开蓝牙
                DebugLog.logError("iCLICKCopyDeviceToRemoteActivity", "onSyncFinished \u9700\u8981\u65ad\u5f00\u84dd\u7259, post cLoseBluetoothDeviceEvent " + iclickDeviceInfoInput.getDisplayName());
                DeviceHolder deviceHolder = new DeviceHolder();
                deviceHolder.device = bluetoothDevice;
                EventBus.getDefault().post(deviceHolder);
            }
        }

        // A non-empty guide key opens iCLICKAddDeviceFinishGuildFragment. This runs before the
        // finish check, so one result can both open the guide and close this activity.
        String showGuildAfterFinish = getIntent().getStringExtra("extra_show_guild_after_finish");
        if (!TextUtils.isEmpty(showGuildAfterFinish)) {
            DebugLog.debugPrint("iCLICKCopyDeviceToRemoteActivity", "onSyncFinished showGuildAfterFinish " + showGuildAfterFinish);
            iCLICKAddDeviceFinishGuildFragment.launch(asContext(), showGuildAfterFinish, null);
        }
        if (getIntent().getBooleanExtra("iCLICKCopyDeviceToRemoteFragment:extra_exit_after_finish", false)) {
            finish();
        }
    }

    /**
     * Only a cancel event whose state is command_make_controller_connect closes the activity, 200
     * ms later through the application's postDelayed. Other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectCancelEvent(BleDeviceConnectCancelEvent event) {
        if (event.state == R.id.command_make_controller_connect) {
            DebugLog.debugPrint("iCLICKCopyDeviceToRemoteActivity", "onBleDeviceConnectCancelEvent " + event.device.toString());
            SmartLinkApplication.current().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first lets onBleDeviceConnectCancelEvent fire while the dialog or fragment
        // is showing. onDestroy removes the registration.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_iclick_bxk_sync_data);
        // The window background comes from BaseDialogFragment and is left unchanged when that
        // returns null.
        Drawable windowBackgroundDrawable = BaseDialogFragment.createWindowBackgroundDrawable(asContext(), getWindow(), getClass());
        if (windowBackgroundDrawable != null) {
            getWindow().setBackgroundDrawable(windowBackgroundDrawable);
        }
        // A restored group fragment has lost its devices, so that one is replaced as before.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.root_view) instanceof iCLICKCopyDeviceToRemoteFragment
                && !(getSupportFragmentManager().findFragmentById(R.id.root_view) instanceof iCLICKCopyDeviceGroupToRemoteFragment)) {
            ((iCLICKCopyDeviceToRemoteFragment) getSupportFragmentManager().findFragmentById(R.id.root_view)).setCallback(this);
            return;
        }
        // Fresh starts, and restores that held any other fragment, continue here and add a new
        // fragment.
        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        // With a nonzero id, the JSON parsing and confirm dialog below are skipped. For example,
        // command_sync_data leads to iCLICKHubOneKeySyncFragment.
        int sync_data_from = getIntent().getIntExtra("iCLICKCopyDeviceToRemoteActivity:extra_sync_data_from", 0);
        if (sync_data_from != 0) {
            startDataFlow(sync_data_from);
            return;
        }
        // The confirm dialog is shown by default when the extra is absent.
        boolean showConfirmDialog = args.getBoolean("extra_show_confirm_dialog", true);
        DeviceControllerObject object;
        // Type 1 means the JSON describes a BrandRecord; any other value parses as a plain
        // DeviceControllerObject.
        if (1 == args.getInt("extra_AddSmartDeviceControllerObject_type", 0)) {
            object = new BrandRecord();
        } else {
            object = new DeviceControllerObject();
        }
        // This object is parsed only to read the protocol type that picks the dialog text. The fragment
        // gets the raw intent extras, not this object.
        object.readFromJsonString(args.getString("Intents:extra_json_query"));

        int protocolType = StudyCodeCodec.getProtocolType(object);
        final boolean syncDeviceGroup = getIntent().getBooleanExtra("iCLICKCopyDeviceToRemoteActivity:extra_sync_device_group", false);
        // Group syncs never show the dialog, whatever extra_show_confirm_dialog says.
        if (showConfirmDialog && !syncDeviceGroup) {
            String message = getString(R.string.tip_move_device_step_1_3);
            // Devices with protocol type 4010 get the alternate step text, matching the disconnect
            // case in onSyncFinished.
            if (protocolType == 4010) {
                message = getString(R.string.tip_move_device_step_1_4);
            }
            DialogHelper.showDialog(asContext(), message, new DialogHelper.DialogCallback() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling closes the activity, so no fragment is ever added.
                    super.onCancel(dialog);
                    asAppCompatActivity().finish();
                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    super.onConfirm(dialog);
                    iCLICKCopyDeviceToRemoteFragment fragment;
                    if (syncDeviceGroup) {
                        fragment = new iCLICKCopyDeviceGroupToRemoteFragment();
                        ((iCLICKCopyDeviceGroupToRemoteFragment) fragment).setDevices(deviceGroup);
                    } else {
                        fragment = new iCLICKCopyDeviceToRemoteFragment();
                    }

                    fragment.setCallback(iCLICKCopyDeviceToRemoteActivity.this);
                    // The fragment gets the intent extras as they are, including the JSON and
                    // flags packed by the start methods.
                    fragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.root_view, fragment, "").commit();
                }
            });
        } else {
            // The same fragment setup as onConfirm, run at once when no confirmation is needed.
            iCLICKCopyDeviceToRemoteFragment fragment;
            if (syncDeviceGroup) {
                fragment = new iCLICKCopyDeviceGroupToRemoteFragment();
                ((iCLICKCopyDeviceGroupToRemoteFragment) fragment).setDevices(deviceGroup);
            } else {
                fragment = new iCLICKCopyDeviceToRemoteFragment();
            }
            fragment.setCallback(iCLICKCopyDeviceToRemoteActivity.this);
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_view, fragment, "").commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void startDataFlow(int sync_data_from) {
        // Maps the sync source id to a hub fragment. Each of them is typed as
        // iCLICKCopyDeviceToRemoteFragment, so they share the callback and argument setup below.
        iCLICKCopyDeviceToRemoteFragment fragment = null;
        if (sync_data_from == R.id.command_sync_auto_rule) {
            DebugLog.debugPrint("iCLICKCopyDeviceToRemoteActivity", "startDataFlow command_sync_auto_rule");
            fragment = new iCLICKHubSyncIfThenDataFragment();
        } else if (sync_data_from == R.id.command_sync_data) {
            DebugLog.debugPrint("iCLICKCopyDeviceToRemoteActivity", "startDataFlow command_sync_data");
            fragment = new iCLICKHubOneKeySyncFragment();
        } else if (sync_data_from == R.id.command_clear_sync_test_data) {
            DebugLog.debugPrint("iCLICKCopyDeviceToRemoteActivity", "startDataFlow command_clear_sync_test_data");
            fragment = new iCLICKClearSyncedTestDataFragment();
        } else {
            DebugLog.debugPrint("iCLICKCopyDeviceToRemoteActivity", "startDataFlow \u672a\u77e5\u7684\u540c\u6b65\u6765\u6e90 " + sync_data_from + ", \u5173\u95edactivity");
            // For an unknown id the activity finishes, and fragment stays null, so nothing is
            // committed.
            asAppCompatActivity().finish();
        }

        if (fragment != null) {
            fragment.setCallback(iCLICKCopyDeviceToRemoteActivity.this);
            // The extras are copied so that EXTRA_FROM is added only to the fragment's arguments,
            // not to the intent's own extras.
            Bundle bundle = new Bundle(getIntent().getExtras());
            bundle.putInt("iCLICKSyncDataToRemoteFragment:EXTRA_FROM", sync_data_from);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_view, fragment, "").commit();
        }
    }
}
