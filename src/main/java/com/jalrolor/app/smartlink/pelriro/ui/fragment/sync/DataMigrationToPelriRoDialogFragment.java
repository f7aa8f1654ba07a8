/*
 * A dialog fragment that moves the current device's data to another sub-device chosen by the user.
 * The current device is read from a JSON argument in onCreate. On the first resume, a confirmation
 * appears, and OK opens a chooser listing the sub-devices whose mac differs from the current one.
 * Picking a device sends a gateway request carrying the account credentials and both device ids.
 * Returned scene and if-then records are saved locally under the account uid, and scenes trigger a
 * refresh event. When the request completes, a toast shows its message, the listener is told, and
 * the host fragment is dismissed. Cancel, quit and an empty device list also dismiss it.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.sync;

import app.address.DeviceBase;
import app.command.ControllerManager;
import app.common.toast.SmartLinkApplication;
import app.device.command.RalviMex;
import app.device.command.DeviceControllerObject;
import app.device.command.SceneRecord;
import app.command.GatewayRequestHelper;
import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import event.DeviceChangeEvent;

import dialog.DialogHelper;

import account.Account;
import account.AccountManager;

import dialog.AlertDialogBuilder;

import callback.DeviceCallback;

import org.greenrobot.eventbus.EventBus;

import android.content.DialogInterface;
import android.os.Bundle;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMigrationToPelriRoDialogFragment extends QADKDialogFragment {
    /**
     * The response passed in has its result field replaced by the target device.
     */
    public static interface MigrationResultListener {
        void onMigrationResult(ApiResponse apiResponse);
    }
    private MigrationResultListener resultListener;
    /**
     * Starts true, so the first onResume shows the confirmation. Calling setPendingShow(false)
     * before then suppresses it.
     */
    private boolean pendingShow = true;
    /**
     * Once non-null, the list is used as-is and not rebuilt. A list filled in before
     * showDeviceChooser runs therefore replaces the sub-device lookup.
     */
    protected List<DeviceControllerObject> otherDevices;
    private DeviceControllerObject currentDevice;

    private void requestDataMigration(final DeviceControllerObject oldDevice, final DeviceControllerObject newDevice) {

        // The request carries the current account's uid and pwd in its para object.
        final Account account = AccountManager.getInstance().getAccount();

        try {
            // The request has the form
            // {"method":"app.pelriro.data.migration","para":{"uid","pwd","old_device_sid","new_device_sid"}}.
            // The two sids are the ids of the current device and the chosen device.
            JSONObject queryObject = new JSONObject();
            queryObject.put("method", "app.pelriro.data.migration");
            JSONObject para = new JSONObject();
            para.put("uid", account.uid);
            para.put("pwd", account.pwd);
            para.put("old_device_sid", oldDevice.id);
            para.put("new_device_sid", newDevice.id);
            queryObject.put("para", para);

            DebugLog.debugPrint("CopyDataToPelriRoDialogFragment", "requestDataMigration doInBackground queryObject " + queryObject.toString());
            GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(final ApiResponse result) {
                    // The target device is attached to the response so the listener knows where
                    // the data went.
                    result.result = newDevice;
                    SmartLinkApplication.current().showToast(result.message);
                    if (resultListener != null) {
                        resultListener.onMigrationResult(result);
                    }
                    // The dialog is dismissed on every completion, whether the request succeeded
                    // or not.
                    BaseDialogFragment.dismissHostFragment(DataMigrationToPelriRoDialogFragment.this);
                }
                @Override
                public void onResult(ApiResponse response) {
                    // Local data changes only on a successful response that has data. A missing
                    // "scene" or "if_then" array is skipped.
                    if (response.isSuccess()) {
                        if (response.data != null) {
                            JSONArray sceneArray = response.data.optJSONArray("scene");
                            if (sceneArray != null) {
                                List<SceneRecord> sceneRecords = DeviceBase.parseList(SceneRecord.class, sceneArray);
                                if (sceneRecords.size() > 0) {
                                    for (SceneRecord record : sceneRecords) {
                                        // Each record is stamped with the current account uid
                                        // before it is saved.
                                        record.uid = account.uid;
                                    }
                                    final DeviceChangeEvent event = new DeviceChangeEvent();
                                    // The refresh event is posted only for scenes; saving if-then
                                    // rules posts no event.
                                    event.eventId = R.id.model_refresh_iclick_scene_list;
                                    // The count returned by saveList is only logged.
                                    int deviceCount = DeviceBase.saveList(sceneRecords, getContext().getContentResolver(), null);
                                    DebugLog.debugPrint("CopyDataToPelriRoDialogFragment", "requestDataMigration SCENE saveList " + deviceCount + ", post model_refresh_iclick_scene_list event");
                                    EventBus.getDefault().post(event);
                                }
                            }
                            JSONArray ifThenArray = response.data.optJSONArray("if_then");
                            if (ifThenArray != null) {
                                List<RalviMex> ifThenRules = DeviceBase.parseList(RalviMex.class, ifThenArray);
                                if (ifThenRules.size() > 0) {
                                    for (RalviMex ralviMex : ifThenRules) {
                                        ralviMex.uid = account.uid;
                                    }
                                    int deviceCount = DeviceBase.saveList(ifThenRules, getContext().getContentResolver(), null);
                                    DebugLog.debugPrint("CopyDataToPelriRoDialogFragment", "requestDataMigration If-Then saveList " + deviceCount);
                                }
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setResultListener(MigrationResultListener listener) {
        resultListener = listener;
    }
    public void setPendingShow(boolean pending) {
        pendingShow = pending;
    }
    protected void showConfirmDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setMessage(getString(R.string.msg_data_migration_confirm));
        // The dialog cannot be cancelled, so only Cancel or OK closes it.
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseDialogFragment.dismissHostFragment(DataMigrationToPelriRoDialogFragment.this);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDeviceChooser(new DeviceCallback() {
                    @Override
                    public void onDeviceSelected(DeviceControllerObject newDevice) {
                        // Quit in the chooser reports null, which dismisses the host instead of
                        // migrating.
                        if (newDevice != null) {
                            requestDataMigration(currentDevice, newDevice);
                        } else {
                            BaseDialogFragment.dismissHostFragment(DataMigrationToPelriRoDialogFragment.this);
                        }
                    }
                });
            }
        });
        builder.show();
    }

    protected void showDeviceChooser(final DeviceCallback callback) {
        if (otherDevices == null) {
            // Built on the first call from the controller's sub-device list, leaving out every
            // entry whose mac equals the current device's.
            List<DeviceControllerObject> tmp = ControllerManager.getInstance().getSubDeviceList();
            otherDevices = new ArrayList<DeviceControllerObject>(tmp.size());
            for (DeviceControllerObject obj : tmp) {
                if (!obj.mac.equals(currentDevice.mac)) {
                    otherDevices.add(obj);
                }
            }
        }
        // names is filled in the same order as otherDevices, so the tapped index maps straight
        // back to the device.
        String[] names = new String[otherDevices.size()];
        int i = 0;
        for (DeviceControllerObject obj : otherDevices) {
            names[i] = obj.getDisplayName();
            i++;
        }

        // With no other devices, a notice is shown instead, and dismissing it also dismisses the
        // host fragment.
        if (otherDevices.size() == 0) {
            DialogHelper.showConfirmDialog(getContext(), getString(R.string.msg_no_other_supper_repeater_devices), getString(android.R.string.ok), null, new DialogHelper.DialogCallback(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    super.onDismiss(dialog);
                    BaseDialogFragment.dismissHostFragment(DataMigrationToPelriRoDialogFragment.this);
                }
            });
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.msg_select_target_data_migration_device).
                setCancelable(false).
                setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDeviceSelected(null);
                        }
                    }
                }).
                setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceControllerObject object = otherDevices.get(which);
                        if (callback != null) {
                            callback.onDeviceSelected(object);
                        }
                    }
                }).show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_AlertDialog);
        currentDevice = new DeviceControllerObject();
        // If the JSON argument is missing, an empty string is passed to loadFromJson.
        currentDevice.loadFromJson(getArguments().getString("Intents:extra_json_query", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingShow) {
            // The flag is cleared before showing, so later resumes do not open the confirmation
            // again.
            pendingShow = false;
            showConfirmDialog();
        }
    }
}
