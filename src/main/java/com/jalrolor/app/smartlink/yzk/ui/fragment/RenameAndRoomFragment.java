/*
 * Dialog that sets a device's display name and room label and saves both to the cloud. onCreate
 * builds the device object from the JSON argument, onViewCreated fills the two fields, and tapping
 * the room field loads the room names in the background into a pick list. OK validates both fields
 * and calls updateDevice, which shows a cancellable progress dialog, sends a rename request,
 * stores the returned device in ControllerManager and posts a DeviceChangeEvent before closing the
 * host dialog.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.ApiResponse;
import app.util.RequestHelper;
import app.util.TaskCanceller;
import app.util.TaskRunner;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo2;
import app.device.command.RoomObject;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;

import app.common.toast.SmartLinkApplication;

import app.address.DeviceBase;

import event.DeviceChangeEvent;

import dialog.AlertDialogBuilder;

import account.AccountInfo;

import account.AccountManager;

import app.util.DebugLog;

import org.greenrobot.eventbus.EventBus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameAndRoomFragment extends QADKDialogFragment implements View.OnClickListener {

    protected EditText nameEdit;
    protected TextView roomView;

    protected DeviceControllerObject device;
    private QADKProgressDialogFragment progressDialog;

    /**
     * Handle of the rename request, kept so the progress dialog's action can cancel it.
     */
    private TaskRunner.TaskHandle taskHandle;
    /**
     * Filled on the background thread by loadRooms and read in onPostExecute; 100 is only the
     * initial capacity.
     */
    private List<String> roomNames = new ArrayList<String>(100);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.set_ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        nameEdit = (EditText) view.findViewById(R.id.device_name_edit);
        nameEdit.setText(device.getAliasOrName());

        roomView = (TextView) view.findViewById(R.id.room_tv);
        roomView.setOnClickListener(this);

        // The device's own label is preferred; the full name of RoomObject.instance is used only
        // when that label is empty.
        roomView.setText(device.getBxkLabel());
        if (RoomObject.instance != null) {
            if (TextUtils.isEmpty(device.getBxkLabel())) {
                roomView.setText(RoomObject.instance.getFullName());
            }
        }
    }

    @Override
    protected boolean isMaterialShapeEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        setDialogStyle(2);

        // Type 1 builds a DeviceInfo2 and type 0 a plain DeviceControllerObject; any other value
        // leaves device null, and then initFromJson is skipped.
        int controllerType = b.getInt("extra_AddSmartDeviceControllerObject_type", 0);
        if (controllerType == 1) {
            device = new DeviceInfo2();
        } else if (controllerType == 0) {
            device = new DeviceControllerObject();
        }

        if (device != null) {
            device.initFromJson(b.getString("Intents:extra_json_query"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_rename_and_room, container, false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_ok:

                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    SmartLinkApplication.current().showWarning(R.string.rename_and_room_invalidate_name);
                    return;
                }
                // The same variable is reused for the room text, which must be non-empty and not
                // "-".
                name = roomView.getText().toString().trim();
                if (TextUtils.isEmpty(name)  || name.equals("-")) {
                    SmartLinkApplication.current().showWarning(R.string.rename_and_room_invalidate_route);
                    return;
                }

                updateDevice();
                break;

            case R.id.cancel:

                BaseDialogFragment.dismissHostFragment(this);
                break;

            case R.id.room_tv:

                loadRooms();
                break;

            default:
                break;
        }
    }

    private void loadRooms() {
        showDialogById(10008);
        TaskRunner.execute(new TaskRunner.TaskCallback() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public Object doInBackground() {
                // Cleared first so repeated taps do not pile up duplicate names.
                roomNames.clear();
                // Copied into an array before iterating; rooms whose split name is not valid are
                // left out of the list.
                RoomObject[] rooms = ControllerManager.getInstance().getAllRoomObjectList().toArray(new RoomObject[0]);
                for (RoomObject room : rooms) {
                    if (room.hasValidSplitName()) {
                        roomNames.add(room.getFullName());
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                removeDialogById(10008);
                // With no usable room a toast is shown instead of an empty list dialog.
                if (roomNames.size() == 0) {
                    SmartLinkApplication.current().showToastRes(R.string.add_device_no_room_need_to_create);
                } else {
                    String[] empty = {};
                    final String[] names = roomNames.toArray(empty);
                    new AlertDialogBuilder(getActivity())
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing a room only changes the field text; nothing is sent
                                    // until OK is pressed.
                                    roomView.setText(names[which]);
                                }
                            }).setNegativeButton(android.R.string.cancel).show();
                }
            }

            @Override
            public void onCancelled() {
                removeDialogById(10008);
            }
        });
    }

    /**
     * Sends the name and room text as "app.cloudcode.device.rename" together with the account
     * credentials and the device id.
     */
    private void updateDevice() {

        // Created once and reused on later OK presses, so its listener is attached only once.
        if (progressDialog == null) {
            progressDialog = new QADKProgressDialogFragment();
            progressDialog.setMessage2(getString(R.string.do_name_and_route_progress_message));
            progressDialog.setButtonTexts(getString(android.R.string.cancel), null, null);
            progressDialog.setActionListener(new QADKProgressDialogFragment.ActionListener() {

                @Override
                public void onAction(int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        // This action closes the rename dialog and cancels the request if one was
                        // started.
                        RenameAndRoomFragment.this.dismissIfShown();
                        if (taskHandle != null) {
                            TaskCanceller.cancelIfRunning(taskHandle);
                        }
                    }
                }
            });
        }
        progressDialog.show2(getChildFragmentManager(),
                "RenameAndRoomFragment:QADKProgressDialogFragment");

        try {
            JSONObject queryObject =  new JSONObject();
            queryObject.put("method", "app.cloudcode.device.rename");

            AccountInfo account = AccountManager.getInstance().getCurrentAccount();
            JSONObject paraObject = new JSONObject();
            paraObject.put("uid", account.uid);
            paraObject.put("pwd", account.pwd);
            paraObject.put("sid", device.id);
            paraObject.put("bxk_label", roomView.getText().toString().trim());
            paraObject.put("device_setname", nameEdit.getText().toString().trim());


            queryObject.put("para", paraObject);


            DebugLog.debugPrint("RenameAndRoomFragment", "updateConfigAsync doInBackground sid " + device.id);
            taskHandle = GatewayRequestHelper.requestAsync(false, queryObject, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (response.isSuccess()) {
                        try {
                            // The reply is parsed into a new device and stored in
                            // ControllerManager here; any parse or store failure turns the
                            // response into a -1 failure with an error message.
                            DeviceControllerObject newDevice = DeviceBase.fromJson(DeviceControllerObject.class, response.data);
                            response.result = newDevice;
                            ControllerManager.getInstance().addOrUpdateSmartDevice(newDevice);
                        }catch (Exception e) {
                            e.printStackTrace();
                            response.code = -1;
                            response.message = SmartLinkApplication.current().getErrorMessage(e);
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse response) {
                    progressDialog.dismissIfShown();

                    if (response.isSuccess()) {

                        DeviceControllerObject newDevice = (DeviceControllerObject)response.result;

                        DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                        // The event kind comes from the id of the device being edited: a positive
                        // id posts an update, otherwise an add.
                        if (device.id > 0) {
                            deviceChangeEvent.eventId = R.id.model_update_device_controller;
                            DebugLog.debugPrint("RenameAndRoomFragment", "updateConfigAsync deviceChangeEvent update a controller device, newDevice is " + newDevice.getDisplayName());
                        } else {
                            deviceChangeEvent.eventId = R.id.model_add_device_controller;
                            DebugLog.debugPrint("RenameAndRoomFragment", "updateConfigAsync deviceChangeEvent add a controller device  " + newDevice.getDisplayName());
                        }
                        deviceChangeEvent.data = newDevice;
                        EventBus.getDefault().post(deviceChangeEvent);

                        // The edited device is replaced by the server's copy before the host
                        // dialog is dismissed.
                        device = (DeviceControllerObject) newDevice;

                        SmartLinkApplication.current().showToast(response.message);
                        BaseDialogFragment.dismissHostFragment(RenameAndRoomFragment.this);
                    } else {
                        SmartLinkApplication.current().showError(getActivity(), response.message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
