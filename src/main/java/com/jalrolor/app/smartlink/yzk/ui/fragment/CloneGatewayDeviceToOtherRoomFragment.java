/*
 * Clones a gateway-controlled device into another room, chosen from the room list, and shows the
 * whole flow as a dialog. onCreate loads the source device from the JSON argument, and
 * onViewCreated binds the name field, a room label field that cannot be edited, and the three
 * buttons. The select-room button fills the label from room names built on a background task. The
 * connect button sends a clone request carrying that label. On success the new device is saved
 * locally and registered with ControllerManager, then a DeviceChangeEvent is posted and the dialog
 * closes. Progress dialog 10008 is shown at the start of each async step and removed in that
 * step's finishing callbacks.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import com.jalrolor.app.smartlink.R;

import app.util.TaskRunner;
import app.util.ApiResponse;
import app.util.RequestHelper;

import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;

import app.common.toast.SmartLinkApplication;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;

import app.address.DeviceBase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melritor.app.kit.ui.fragment.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountInfo;

import app.util.DebugLog;

import event.DeviceChangeEvent;

import org.greenrobot.eventbus.EventBus;

import dialog.DialogHelper;

import account.AccountManager;

import androidx.appcompat.app.AlertDialog;

public class CloneGatewayDeviceToOtherRoomFragment extends BaseDialogFragment implements View.OnClickListener {
    private DeviceControllerObject deviceModel;
    private EditText nameEdit;
    private EditText labelEdit;
    /**
     * Filled on the TaskRunner background step and read in onSuccess. It is cleared at the start
     * of each picker run, so opening the picker twice never doubles the list.
     */
    private List<String> roomNames = new ArrayList<String>(100);

    /**
     * Sends the account uid and pwd, the source device id as "sid" and the trimmed room label as
     * "bxk_label". onClick only calls this after checking that the label is not empty.
     */
    private void cloneToRoom() {
        showDialogById(10008);
        try {
            AccountInfo account = AccountManager.getInstance().getAccountInfo();
            JSONObject para = new JSONObject();
            para.put("uid", account.uid);
            para.put("pwd", account.pwd);
            para.put("sid", deviceModel.id);
            para.put("bxk_label", labelEdit.getText().toString().trim());
            JSONObject json = new JSONObject();
            json.put("method", "xygj.device.controller.gateway.clone");
            json.put("para", para);
            // onResult runs before onComplete; it stores the parsed device in apiResponse.result so
            // onComplete can post it.
            GatewayRequestHelper.requestAsync(false, json, new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        try {
                            // This local deviceModel is the new clone and shadows the field, so
                            // the source device stays untouched. If parsing or inserting throws,
                            // result stays null and onComplete takes the error branch.
                            DeviceControllerObject deviceModel = DeviceBase.parse(DeviceControllerObject.class, apiResponse.json);
                            // The clone is written through the content resolver first and then
                            // added to the in-memory controller cache, so both hold it before
                            // onComplete posts the event.
                            deviceModel.insert(SmartLinkApplication.current().getContentResolver(), null);
                            ControllerManager.getInstance().addOrUpdateSmartDevice(deviceModel);
                            apiResponse.result = deviceModel;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete(ApiResponse apiResponse) {
                    removeDialogById(10008);
                    // Both checks are needed. A success response whose parse or insert failed has
                    // a null result, so it shows apiResponse.message instead of posting a null
                    // device.
                    if (apiResponse.isSuccess() && apiResponse.result != null) {
                        DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                        deviceChangeEvent.eventId = R.id.model_add_device_controller;
                        deviceChangeEvent.data = apiResponse.result;
                        EventBus.getDefault().post(deviceChangeEvent);
                        DebugLog.debugPrint("CloneGatewayDeviceToOtherRoomFragment", "updateCommit deviceChangeEvent \u901a\u77e5model_add_device_controller\u4e8b\u4ef6 " + ((DeviceControllerObject) apiResponse.result).getDisplayName());
                        dismissIfShown();
                    } else {
                        DialogHelper.showMessage(getActivity(), apiResponse.message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The room list is built off the main thread, and the choice dialog is built in onSuccess.
     * Choosing an entry only sets the label text; nothing is sent until connect is pressed.
     */
    private void showRoomPicker() {
        showDialogById(10008);
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public Object doInBackground() {
                roomNames.clear();
                List<RoomObject> allRooms = ControllerManager.getInstance().getAllRoomObjectList();
                //除去设备所在房间
                for (RoomObject room : allRooms) {
                    if (room.getFullName().equals(deviceModel.getBxkLabel())) {
                        continue;
                    }
                    roomNames.add(room.getFullName());
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                removeDialogById(10008);
                // With no other room, for example when the only room is the device's own, a toast
                // replaces the picker.
                if (roomNames.size() == 0) {
                    SmartLinkApplication.current().showToast(R.string.yzk_clone_gateway_device_to_other_room_toast_0879);
                    return;
                }
                // The click listener indexes this array with "which", so the entry at position 2
                // sets the label to names[2].
                String[] names = roomNames.toArray(new String[0]);
                new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        labelEdit.setText(names[which]);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
            }

            @Override
            public void onFailure() {
                removeDialogById(10008);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_cancel) {
            dismissIfShown();
        } else if (id == R.id.button_connect) {
            // An empty or whitespace-only label stops here with a prompt, so no clone request goes
            // out without a target room.
            if (android.text.TextUtils.isEmpty(labelEdit.getText().toString().trim())) {
                SmartLinkApplication.current().showPromptToast(R.string.yzk_clone_gateway_device_to_other_room_text_07dc);
                return;
            }
            cloneToRoom();
        } else if (id == R.id.button_select_room) {
            showRoomPicker();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE.
        setStyle(1, R.style.AppKitTheme_Base_AlertDialog);
        deviceModel = new DeviceControllerObject();
        // getArguments() must not be null here. A missing or empty JSON string leaves deviceModel
        // as a blank object and only logs an error and clears the shown flag.
        String jsonQuery = getArguments().getString("Intents:extra_json_query", "");
        if (!android.text.TextUtils.isEmpty(jsonQuery)) {
            deviceModel.loadFromJson(jsonQuery);
        } else {
            DebugLog.logError("CloneGatewayDeviceToOtherRoomFragment", "onCreate dismiss(), need jsonString");
            clearShownFlag();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clone_gateway_device_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdit = view.findViewById(R.id.set_name_input);
        nameEdit.setText(deviceModel.getAliasOrName());
        labelEdit = view.findViewById(R.id.bxk_label);
        // The select-room button is optional in the layout. Without it no picker can be opened and
        // the label stays empty, so connect keeps refusing.
        View button = view.findViewById(R.id.button_select_room);
        if (button != null) {
            button.setOnClickListener(this);
        }
        view.findViewById(R.id.button_connect).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        labelEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Neither case does any work; the return value alone decides the outcome.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Returning true consumes every touch, so the label can be filled only through the
                // room picker.
                return true; //不响应编辑操作
            }
        });
    }
}
