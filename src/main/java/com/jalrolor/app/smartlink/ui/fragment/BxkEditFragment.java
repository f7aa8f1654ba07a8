/*
 * Edits an existing device record and saves it through a gateway request. launch puts the device's
 * JSON and a title into a bundle for FragmentHostActivity. onCreate rebuilds the device from that
 * JSON, and onViewCreated fills the form from it, falling back to the current address, the latest
 * used device's label and today's date, then starts a background load of room names and host
 * choices. Confirm copies the form back into the device, checks the modbus fields and posts a JSON
 * request; on success it swaps in the server's copy, posts a DeviceChangeEvent and closes the
 * activity. Scanned codes arrive over EventBus and chosen photos through onPhotoResult, both
 * writing into the form or the held device.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.TaskRunner;
import app.util.ApiResponse;
import app.util.DeviceList;
import app.util.DebugLog;
import app.util.RequestHelper;

import dialog.DateDialog;

import app.device.command.RoomObject;
import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;
import app.address.DeviceBase;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import account.Account;
import account.AccountManager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.activity.QADKScanCodeActivity;
import com.melritor.app.kit.ui.activity.SupportUrlSingleTouchImageViewActivity;
import com.melritor.app.kit.ui.fragment.AbstractTaskProgressDialogFragment;
import com.melritor.app.kit.ui.fragment.PhotoTaskProgressDialogFragment;
import com.melritor.app.kit.ui.fragment.QADKSupportCapturePhotoBDLocationFragment;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import app.permission.PermissionHelper;
import app.common.toast.SmartLinkApplication;

import event.DeviceChangeEvent;
import event.ScanCodeEvent;
import dialog.DialogHelper;

import androidx.activity.result.ActivityResultCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家电编辑界面
 */

public class BxkEditFragment extends QADKSupportCapturePhotoBDLocationFragment implements
        View.OnClickListener {

    /**
     * Fills deviceSpinner once spinnerItems are loaded; created in onCreate with the host
     * activity.
     */
    private DeviceList spinnerHelper;
    /**
     * One pattern serves both parsing the stored buy date and showing it, and buyDateText is only
     * ever set through it, so the buy_date sent on confirm is always year-month-day text.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private TextView statusView, deviceNameView, invoiceText,
            buyDateText,
            pictureText;
    private EditText contactNameEdit, contactPhoneEdit, addressEdit,

    priceEdit, macEdit, codingEdit;
    private CheckBox linkageCheckBox;
    private EditText labelEdit;
    private EditText modbusAddressEdit, modbusMachineEdit;
    private TextView modbusLabel;
    /**
     * Starts at the current time in onCreate, moves to the stored buy date if that parses, and is
     * updated in place by the date picker.
     */
    private Calendar calendar;
    private AppCompatSpinner deviceSpinner;
    private View linkageSection, modbusSection;
    private View bianbiSection;
    private EditText bianbiEdit;

    private Account account;
    private EditText sellerMobileInput;

    /**
     * Rebuilt by each background load; stays null when the cursor is null or has no rows, which
     * makes onPostExecute clear the spinner's adapter.
     */
    private DeviceList.SpinnerItem[] spinnerItems;
    /**
     * Room full names offered by the label chooser; filled on the background thread and read when
     * choose_label is clicked.
     */
    private List<String> deviceNames = new ArrayList<>(100);

    /**
     * Set only after a successful photo upload in onPhotoResult; the view_picture click shows this
     * local file in preference to the stored device value.
     */
    private File pictureFile;
    private File invoiceFile;

    private PermissionHelper permissionHelper;
    /**
     * Built from the launch JSON in onCreate; confirm writes the form into it, and a successful
     * save replaces it with the server's copy.
     */
    private DeviceControllerObject device;

    /**
     * Drives one TaskRunner job: doInBackground gathers room names and the account's type "2"
     * devices, onPostExecute hands them to the spinner, and both ending paths close progress
     * dialog 10008 that loadOptions opened.
     */
    private class LoadOptionsCallback implements TaskRunner.TaskCallback {

        @Override
        public void onRequestStart() {

        }

        @Override
        public Object doInBackground() {
            // Cleared first so a repeated load does not duplicate names.
            deviceNames.clear();
            List<RoomObject> rooms = ControllerManager.getInstance().getAllRoomObjectList();
            RoomObject.sortRooms(rooms, 1);
            for (RoomObject room : rooms) {
                deviceNames.add(room.getFullName());
            }

            // Only this account's devices of type "2" become spinner choices; the list is matched
            // against device.hostId later.
            Cursor cursor = DeviceControllerObject.queryByUidAndType(SmartLinkApplication.current().getContentResolver(), account.uid, "2");
            // Reset so a null or empty cursor leaves no items from an earlier run.
            spinnerItems = null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Sized count + 1 for the empty default: with 3 rows the array has 4 entries,
                    // and rows at cursor positions 0 to 2 land at indexes 1 to 3.
                    spinnerItems = new DeviceList.SpinnerItem[cursor.getCount() + 1];
                    spinnerItems[0] = DeviceList.SpinnerItem.createDefault(
                            "",
                            "",
                            ""
                    );
                    while (cursor.moveToNext()) {
                        DeviceControllerObject deviceBase = DeviceBase.fromCursor(cursor, DeviceControllerObject.class);
                        DeviceList.SpinnerItem item = new DeviceList.SpinnerItem();
                        // Each row's id becomes the item value and its alias or name the shown
                        // text.
                        item.value = String.valueOf(deviceBase.id);
                        item.displayText = deviceBase.getAliasOrName();
                        // slot 0 holds the empty default entry
                        spinnerItems[cursor.getPosition() + 1] = item;
                    }
                }
                // Closed whether or not it had rows.
                cursor.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object aObject) {
            dismissDialog(10008);
            if (spinnerItems != null) {
                // Passes the device's current hostId along with the items so the helper can mark
                // the present choice.
                spinnerHelper.setItems(deviceSpinner, spinnerItems, device.hostId);
            } else {
                // With no items the adapter is removed, so the spinner shows nothing.
                deviceSpinner.setAdapter(null);
            }
        }

        @Override
        public void onCancelled() {
            dismissDialog(10008);
        }
    }

    /**
     * The dialog is opened before the task starts; LoadOptionsCallback dismisses it on finish or
     * cancel.
     */
    private void loadOptions() {
        showDialog(10008);
        TaskRunner.run(new LoadOptionsCallback());
    }

    /**
     * Opens DateDialog at the calendar's date; a pick writes into the same Calendar object and
     * shows it through dateFormat, so the next opening starts from the last pick.
     */
    private void showDatePicker(final TextView textView, final Calendar calendar) {
        DateDialog dialog = new DateDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        calendar.set(year, month, day);
                        textView.setText(dateFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE));
        dialog.setTitle(R.string.title_time_choice);
        dialog.show();
    }


    /**
     * 管理设备
     */
    public static void launch(Context context, DeviceControllerObject aDeviceObject, Bundle fragBundle) {
        // Builds the host bundle: a title, this class's name for FragmentHostActivity to create,
        // and the device JSON under the key onCreate reads. Caller extras are merged last with
        // putAll, so they override any of these keys; without a device the JSON key is absent and
        // onCreate finishes the activity.
        Bundle hostBundle = new Bundle();
        hostBundle.putString("Intents:extra_title",
                context.getString(R.string.xygj_menu_bxk_bind));
        hostBundle.putString("extra_className",
                BxkEditFragment.class.getName());
        if (aDeviceObject != null) {
            hostBundle.putString(
                    "Intents:extra_json_query",
                    aDeviceObject.json);
        }
        if (fragBundle != null) {
            hostBundle.putAll(fragBundle);
        }
        FragmentHostActivity.start(context, hostBundle);
    }

    @Override
    public void onClick(View v) {
        // Handles every click listener set in onViewCreated, chosen by view id.
        switch (v.getId()) {
            case R.id.choose_label:
                // Names exist only after the background load; before that, or with no rooms, a
                // toast replaces the empty list.
                if (deviceNames.size() == 0) {
                    SmartLinkApplication.current().showToast(R.string.message_label_empty);
                    return;
                }
                // Picking an entry copies that room's full name into the label field, which
                // onViewCreated makes unfocusable, so this list is how it changes.
                final String[] names = deviceNames.toArray(new String[]{});
                new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        labelEdit.setText(names[which]);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();

                break;
            case R.id.confirm_btn:
                try {
                    // Form values are written into device before validation and the request, so
                    // device keeps the edits even when a check fails or the save is refused.
                    device.machineCoding = codingEdit.getText()
                            .toString().trim();
                    // The address is normalized by AbstractAddDeviceFragment before the empty
                    // check, and an empty result stops the save with a toast.
                    device.modbusAddress = AbstractAddDeviceFragment.normalizeRawField(device, modbusAddressEdit.getText()
                            .toString().trim());
                    if (TextUtils.isEmpty(device.modbusAddress)) {
                        SmartLinkApplication.current()
                                .showToast(R.string.message_input_device_address);
                        return;
                    }

                    device.modbusMachineNo = AbstractAddDeviceFragment.normalizeTextField(device, modbusMachineEdit.getText()
                            .toString().trim());


                    // The machine number is required only while its section is visible; protocol
                    // 88 gets its own message.
                    if (modbusSection.getVisibility() == View.VISIBLE && TextUtils.isEmpty(device.modbusMachineNo)) {
                        if (device.protocol == 88) {
                            SmartLinkApplication.current()
                                    .showLongToast(R.string.message_input_device_machineno_88);
                        } else {
                            SmartLinkApplication.current()
                                    .showLongToast(R.string.message_input_device_machineno);
                        }
                        return;
                    }
                    // Stored as 1 or 0, matching the hostLinkage == 1 test that presets the
                    // checkbox.
                    device.hostLinkage = linkageCheckBox.isChecked() ? 1 : 0;
                    device.contactName = contactNameEdit
                            .getText().toString().trim();
                    device.contactPhone = contactPhoneEdit.getText()
                            .toString().trim();
                    device.contactAddress = addressEdit.getText().toString()
                            .trim();
                    device.buyPrice = priceEdit.getText().toString().trim();
                    device.buyDate = buyDateText.getText().toString().trim();
                    device.sellerPhone = sellerMobileInput.getText().toString().trim();
                    device.bxkLabel = labelEdit.getText().toString().trim();
                    device.mac = macEdit.getText().toString().trim();
                    // Request body keys are the server's field names; bianbi is read straight from
                    // its field whether or not its section is shown.
                    JSONObject object = new JSONObject();
                    object.put("deviceinfo_userinfo_id",
                            device.id);
                    object.put("product_machine_coding",
                            device.machineCoding);
                    object.put("device_mac", device.mac);
                    object.put("modbus_address", device.modbusAddress);
                    object.put("bianbi", bianbiEdit.getText().toString().trim());
                    object.put("modbus_machineno", device.modbusMachineNo);
                    object.put("device_host_id", device.hostId);
                    object.put("contact_name", device.contactName);
                    object.put("contact_phone", device.contactPhone);
                    object.put("user_address", device.contactAddress);
                    // Photo values are the ones loaded with the device, or the bodies returned by
                    // uploads in onPhotoResult.
                    object.put("user_fapiao", device.userFapiao);
                    object.put("buy_price", device.buyPrice);
                    object.put("buy_date", device.buyDate);
                    object.put("seller_mobile", device.sellerPhone);
                    object.put("bxk_label", device.bxkLabel);
                    object.put("device_host_linkage", device.hostLinkage);
                    // The current account's uid and pwd travel inside the body.
                    object.put("uid", account.uid);
                    object.put("pwd", account.pwd);
                    object.put("device_importPicture", device.importPicture);
                    // Stays up until onComplete dismisses it.
                    showDialog(10008);
                    // onResult is expected to run before onComplete: it parses the body, stores
                    // the device, and places it in response.result, and onComplete posts the event
                    // only when response.result is set.
                    GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequestChecked("xygj.user.bxk.add", object, false), new RequestHelper.RequestCallback() {
                        @Override
                        public void onComplete(ApiResponse response) {
                            dismissDialog(10008);
                            // On success with no parsed device, because parsing in onResult
                            // failed, the dialog closes but nothing is posted and the screen stays
                            // open.
                            if (response.isSuccess()) {
                                // 实际上只有一个对象传回来
                                if (response.result != null) {
                                    //传回去
                                    DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                                    // Subscribers receive the server's copy of the device under
                                    // the model_update_device_controller id.
                                    deviceChangeEvent.eventId = R.id.model_update_device_controller;
                                    deviceChangeEvent.data = response.result;
                                    EventBus.getDefault().post(deviceChangeEvent);
                                    DebugLog.debugPrint("BxkEditFragment", "updateCommit deviceChangeEvent 通知model_update_device_controller事件 " + device.getDisplayName());
                                    // Closes the host activity once the event is posted.
                                    getActivity().finish();
                                }
                            } else {
                                // On failure the server message is shown and the form stays open
                                // for another try.
                                DialogHelper.show(getActivity(), response.message);

                            }
                        }

                        @Override
                        public void onResult(ApiResponse response) {
                            // Parses the body into a device, updates the shared ControllerManager
                            // entry and this fragment's device; a parse error is only logged,
                            // leaving response.result null.
                            if (response.isSuccess()) {
                                try {
                                    DeviceControllerObject object1 = DeviceBase.fromJson(DeviceControllerObject.class, response.body);
                                    ControllerManager.getInstance().addOrUpdateSmartDevice(object1);
                                    BxkEditFragment.this.device = object1;
                                    response.result = object1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A JSONException while building the request is only logged and nothing is
                    // sent.
                    e.printStackTrace();
                }
                break;
            case R.id.scan_machine_coding:
                // Scanning needs the camera permission; the scan result comes back as a
                // ScanCodeEvent tagged manually_input_machine_coding, which scanCodeEvent handles.
                if (permissionHelper.checkPermission(getContext(),
                        android.Manifest.permission.CAMERA)) {
                    QADKScanCodeActivity.requestCameraAndScan(getActivity(), null, R.id.manually_input_machine_coding);
                } else {
                    permissionHelper.requestPermissions(new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> stringBooleanMap) {
                            // Looks for the first denied permission; if none was denied the scan
                            // starts, otherwise a dialog explains that the camera is needed.
                            String permissionKey = null;
                            for (String key : stringBooleanMap.keySet()) {
                                if (!stringBooleanMap.get(key)) {
                                    permissionKey = key;
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(permissionKey)) {//授权实现
                                QADKScanCodeActivity.requestCameraAndScan(getActivity(), null, R.id.manually_input_machine_coding);
                            } else {
                                PermissionHelper.showPermissionDialog(getActivity(), getString(R.string.permission_camera_message), null);
                            }
                        }
                    });

                }

                break;
            case R.id.time_of_purchase_date:
                // The shared calendar is passed, so the picker opens at the last loaded or chosen
                // date.
                showDatePicker(buyDateText, calendar);
                break;
            case R.id.invoice_img_text:
                // Photo type 2 is the invoice and 1 the product picture; onPhotoResult gets the
                // same number back.
                choosePhoto(getActivity(), 2);
                break;
            case R.id.view_invoice:
                // A file uploaded in this session is shown first, then the stored invoice value;
                // if both are missing the click does nothing.
                if (invoiceFile != null && invoiceFile.exists()) {
                    SupportUrlSingleTouchImageViewActivity.start(getActivity(), invoiceFile.getAbsolutePath(), null);
                } else {
                    if (!TextUtils.isEmpty(device.userFapiao)) {
                        SupportUrlSingleTouchImageViewActivity.start(getActivity(), device.userFapiao, null);
                    }
                }
                break;
            case R.id.picture_img_text:
                choosePhoto(getActivity(), 1);
                break;
            case R.id.view_picture:
                // Same order as the invoice: local upload first, then the stored picture value.
                if (pictureFile != null && pictureFile.exists()) {
                    SupportUrlSingleTouchImageViewActivity.start(getActivity(), pictureFile.getAbsolutePath(), null);
                } else {
                    if (!TextUtils.isEmpty(device.importPicture)) {
                        SupportUrlSingleTouchImageViewActivity.start(getActivity(), device.importPicture, null);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so scan events reach this fragment for
        // its whole life.
        EventBus.getDefault().register(this);
        permissionHelper = new PermissionHelper(this);
        account = AccountManager.getInstance().getAccount();
        calendar = Calendar.getInstance();
        spinnerHelper = new DeviceList(getActivity());

        // The device comes only from this JSON argument written by launch; without it the activity
        // is finished.
        final String jsonQuery = getArguments().getString("Intents:extra_json_query");
        if (!TextUtils.isEmpty(jsonQuery)) {
            device = new DeviceControllerObject();
            device.loadFromJson(jsonQuery);
        } else {
            DebugLog.logError("BxkEditFragment", "onCreate smartDeviceControllerObject == null, finish activity");
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_device_bxk,
                null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds every view, fills it from device, and calls loadOptions last, after deviceSpinner is
     * bound, since onPostExecute uses it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deviceNameView = (TextView) view.findViewById(R.id.device_name);
        statusView = (TextView) view.findViewById(R.id.online_status);
        view.findViewById(R.id.scan_machine_coding).setOnClickListener(this);
        invoiceText = (TextView) view.findViewById(R.id.view_invoice);
        invoiceText.setOnClickListener(this);
        pictureText = (TextView) view.findViewById(R.id.view_picture);
        pictureText.setOnClickListener(this);
        view.findViewById(R.id.invoice_img_text).setOnClickListener(this);
        view.findViewById(R.id.picture_img_text).setOnClickListener(this);

        buyDateText = (TextView) view
                .findViewById(R.id.time_of_purchase_date_text);
        sellerMobileInput = (EditText) view.findViewById(R.id.h1413_bindbxk_sellermobile);
        priceEdit = (EditText) view.findViewById(R.id.price);
        priceEdit.setText(device.buyPrice);
        view.findViewById(R.id.choose_label).setOnClickListener(this);
        codingEdit = (EditText) view.findViewById(R.id.machine_coding);
        macEdit = (EditText) view.findViewById(R.id.h1413_bindbxk_mac);
        modbusAddressEdit = (EditText) view
                .findViewById(R.id.device_address);
        deviceSpinner = view.findViewById(R.id.h1413_edit_bxk_bindWhichNetwork);
        linkageCheckBox = (CheckBox) view.findViewById(R.id.h1414_checkbox_gatewaylinkage);
        linkageCheckBox.setChecked(device.hostLinkage == 1);
        linkageSection = view.findViewById(R.id.section_h1414_gatewaylinkage);
        // The linkage row appears only for type "2" devices when the current address belongs to
        // the home owner.
        if (device.deviceType.equals("2") && HomeManagerFragment.isHomeOwner(AddressInfo.current)) {
            linkageSection.setVisibility(View.VISIBLE);
        } else {
            linkageSection.setVisibility(View.GONE);
        }
        contactPhoneEdit = (EditText) view.findViewById(R.id.contact_phone);
        contactNameEdit = (EditText) view.findViewById(R.id.contact_name);
        addressEdit = (EditText) view.findViewById(R.id.address);
        labelEdit = (EditText) view.findViewById(R.id.label);

        deviceNameView.setText(device.bxkNo);
        statusView.setText(device.getAliasOrName());
        sellerMobileInput.setText(device.sellerPhone);
        macEdit.setText(device.mac);
        AbstractAddDeviceFragment.bindModbusAddress(device, modbusAddressEdit);
        modbusSection = view.findViewById(R.id.section_realtime_modbusnumber);
        modbusLabel = (TextView) view.findViewById(R.id.label_modbus_number);
        modbusMachineEdit = (EditText) view.findViewById(R.id.edit_modbus_number);
        // The same modbusSection whose visibility confirm checks is handed to bindMachineNoView
        // along with its label and field.
        AbstractAddDeviceFragment.bindMachineNoView(device, modbusSection, modbusLabel, modbusMachineEdit);

        codingEdit.setText(device.machineCoding);
        // The view rows read empty when nothing is stored, and "view" otherwise.
        if (TextUtils.isEmpty(device.userFapiao)) {
            invoiceText.setText("");
        } else {
            invoiceText.setText(R.string.rsc_view);
        }
        if (TextUtils.isEmpty(device.importPicture)) {
            pictureText.setText("");
        } else {
            pictureText.setText(R.string.rsc_view);
        }
        // A stored buy date moves the calendar to it; if it is missing or fails to parse, the
        // calendar keeps the current date, which is shown and later sent.
        if (!TextUtils.isEmpty(device.buyDate)) {
            try {
                calendar.setTime(dateFormat.parse(device.buyDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        buyDateText.setText(dateFormat.format(calendar.getTime()));
        view.findViewById(R.id.time_of_purchase_date).setOnClickListener(this);
        // Empty contact fields fall back to the current address's name, phone and full address.
        if (TextUtils.isEmpty(device.contactName)) {
            contactNameEdit.setText(AddressInfo.current.name);
        } else {
            contactNameEdit.setText(device.contactName);
        }
        if (TextUtils.isEmpty(device.contactPhone)) {
            contactPhoneEdit.setText(AddressInfo.current.contactPhone);
        } else {
            contactPhoneEdit.setText(device.contactPhone);
        }
        if (TextUtils.isEmpty(device.contactAddress)) {
            addressEdit.setText(AddressInfo.current.getFullAddress());
        } else {
            addressEdit.setText(device.contactAddress);
        }

        // Without a stored label the latest used device's label is offered; if there is none the
        // field stays empty.
        if (!TextUtils.isEmpty(device.bxkLabel)) {
            labelEdit.setText(device.bxkLabel);
        } else {
            DeviceControllerObject latest = ControllerManager.getInstance().getLatestUsedDevice();
            if (latest != null) {
                labelEdit.setText(latest.bxkLabel);
            }
        }
        // The label takes no keyboard focus; it is set only through the choose_label list.
        labelEdit.setFocusableInTouchMode(false);
        labelEdit.setFocusable(false);

        view.findViewById(R.id.confirm_btn).setOnClickListener(this);
        bianbiSection = view.findViewById(R.id.section_h1413_bindbxk_bianbi);
        // The bianbi row starts hidden and shows only for type "4" devices with protocol 35 or 36.
        bianbiSection.setVisibility(View.GONE);
        bianbiEdit = (EditText) view.findViewById(R.id.h1413_bindbxk_bianbi);
        if (device.deviceType.equals("4") && (device.protocol == 35 || device.protocol == 36)) {
            bianbiSection.setVisibility(View.VISIBLE);
            bianbiEdit.setText(device.bianbi);
        }

        loadOptions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanCodeEvent(ScanCodeEvent scanCodeEvent) {
        // Runs on the main thread; only scans tagged with this screen's source id fill the coding
        // field, with the cursor placed after the text.
        if (scanCodeEvent.source == R.id.manually_input_machine_coding) {
            codingEdit.setText(scanCodeEvent.content);
            codingEdit.setSelection(scanCodeEvent.content.length());
        }
    }

    /** The invoice and picture rows offer "view" once a photo was picked here or one is stored. */
    private void refreshPhotoViews() {
        // Both rows are recomputed together, so the row not just changed keeps its state.
        invoiceText.setText(invoiceFile != null || !TextUtils.isEmpty(device.userFapiao) ? getString(R.string.rsc_view) : "");
        pictureText.setText(pictureFile != null || !TextUtils.isEmpty(device.importPicture) ? getString(R.string.rsc_view) : "");
    }

    /**
     * Receives the photoType given to choosePhoto. An empty photo source ends here with nothing
     * changed; otherwise PhotoTaskProgressDialogFragment processes the image at 720 by 1280 and
     * reports to the listener.
     */
    @Override
    protected void onPhotoResult(final int photoType) {
        final Bundle argments = new Bundle();
        String path = getPhotoSource();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        argments.putString("extra_image_source", path);
        argments.putInt("extra_image_width", 720);
        argments.putInt("extra_image_height", 1280);
        PhotoTaskProgressDialogFragment dialogFragment = PhotoTaskProgressDialogFragment.newInstance(argments);
        dialogFragment.setResultListener(new AbstractTaskProgressDialogFragment.ResultListener() {
            @Override
            public void onResult(ApiResponse result) {
                // On success the file goes to the local field used for viewing and result.body to
                // the device field sent on confirm; a failure shows the message and changes
                // nothing.
                if (result.isSuccess()) {
                    if (photoType == 2) {
                        invoiceText.setText(R.string.rsc_view);
                        invoiceFile = (File) result.result;
                        device.userFapiao = result.body;
                    } else if (photoType == 1) {
                        pictureText.setText(R.string.rsc_view);
                        pictureFile = (File) result.result;
                        device.importPicture = result.body;
                    }
                    refreshPhotoViews();
                } else {
                    DialogHelper.show(getActivity(), result.message);
                }
            }
        });
        // Cancelable, and shown in the child fragment manager under this class's name.
        dialogFragment.setCancelable(true);
        dialogFragment.setMessage3(getString(R.string.progress_image_message));
        dialogFragment.show(getChildFragmentManager(), getClass().getName());
    }

}
