/*
 * Configuration screen for one controller. It shows the device's model, firmware version and name,
 * and offers buttons to rename or delete the device, clear scenes or cloud data, set RF433 power,
 * serial-port and range settings, update firmware, migrate, and sync data. On first resume a
 * status command is sent through a device-info dialog, and the parsed reply decides which serial,
 * wired, key-edit, protocol and OTA controls become visible. Device commands go out through
 * sendCommand and come back through the onCommand callbacks, which act only on replies for
 * currentDevice and route them by commandId. Server requests go through GatewayRequestHelper,
 * whose onResult updates caches and whose onComplete updates the UI, while EventBus handlers keep
 * the device objects current and close the activity after recovery or OTA.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;
import app.util.DeviceList;

import app.command.ControllerManager;
import app.command.DeviceAddRouter;
import app.command.CommandFactory;
import app.command.GatewayRequestHelper;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceInfo;
import app.device.command.DeviceKey;
import app.device.command.SerialConfig;

import app.device.command2.ProtocolFactory;
import app.device.command2.StatusCommandBuilder;

import app.device.edit.ICLICKAddDeviceHelper;

import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;

import app.permission.ExpiringValue;


import app.common.toast.SmartLinkApplication;

import app.pelriro.PelriRoHelper;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;

import account.AccountManager;

import account.AccountInfo;

import callback.DeviceInfoCallback;

import event.DeviceChangeEvent;
import event.DeviceRecoveryStatusEvent;
import event.OtaStatusEvent;

import org.greenrobot.eventbus.Subscribe;

import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseXiaoleiListFragment_rs232_model;
import com.jalrolor.app.smartlink.superbridge.uart.ChooseXiaoleiListFragment_uart_brand;
import com.jalrolor.app.smartlink.pelriro.ota.dfu.PelriRoDfuFragment;
import com.jalrolor.app.smartlink.pelriro.ui.activity.SyncDataToPelriRoDialogActivity;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.ai.PelriRoIfThenListFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.scene.RoomSceneListFragment;
import com.jalrolor.app.smartlink.pelriro.ui.fragment.sync.DataMigrationToPelriRoDialogFragment;
import com.jalrolor.app.smartlink.ui.fragment.GetDeviceInfoDialogFragment;
import com.jalrolor.app.smartlink.ui.fragment.RF433PowerSettingDialogFragment;
import com.jalrolor.app.smartlink.yzk.ui.fragment.RenameAndRoomFragment;
import com.melritor.app.kit.ui.activity.FragmentHostActivity;
import com.melritor.app.kit.ui.fragment.BaseDialogFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses queryDevice and currentDevice from the base class: queryDevice supplies the name, icon,
 * JSON and IDs shown and sent to the server, while command replies are matched against
 * currentDevice.id.
 */
public class PelriRoConfigFragment extends PelriRoBaseFragment {

    /**
     * Static, so the protocol list fetched from the server is shared by every instance of this
     * fragment until ExpiringValue reports it expired; btn_get_rs_232_type refetches it only then.
     */
    private static ExpiringValue<DeviceList.SpinnerItem> protocolList = new ExpiringValue<>();
    protected TextView deviceNameText;
    protected View serialOptionsPanel;
    protected View wiredPanel;
    protected View otaButton;
    protected EditText addressEdit;
    protected AppCompatSpinner paritySpinner;
    protected AppCompatSpinner portSpinner;
    protected AppCompatSpinner baudRateSpinner;
    protected GetDeviceInfoDialogFragment deviceInfoDialog;
    private RenameAndRoomFragment renameFragment;
    protected View serialOptionsRow;
    /**
     * Parallel to the port spinner: spinner position i selects portValues[i], loaded from
     * R.array.uart_port in onCreate.
     */
    protected int[] portValues;
    /**
     * Parallel to the parity spinner by position, loaded from R.array.uart_parity_values;
     * applyReadParams also searches it in reverse to turn a read value back into a spinner
     * position.
     */
    protected int[] parityValues;
    protected TextView rangeMinLabel;
    protected TextView rangeMaxLabel;
    protected EditText rangeMinEdit;
    protected EditText rangeMaxEdit;
    private View keyEditButton;
    private View protocolPickerButton;
    protected CachedAspectRatioImageView deviceIconView;
    /**
     * Records which read button, btn_params1 or btn_params2, started the current read. Both reads
     * reply with command_read_params, so applyReadParams needs this id to tell them apart; it is
     * reset to 0 once a reply is consumed.
     */
    protected int pendingActionId = 0;
    /**
     * Set by fillOtaDeviceInfo; it stays null until device info has been received, and btn_ota
     * does nothing while it is null.
     */
    protected DeviceInfo otaDeviceInfo;
    /**
     * Built on the first readParams call and reused for every later read.
     */
    private CommandList.Command cachedQueryCommand;
    /**
     * Built lazily by showProtocolPicker; it is set to null after a fresh protocol list arrives so
     * the next show rebuilds its items.
     */
    private AlertDialog protocolPickerDialog;
    private RF433PowerSettingDialogFragment powerDialog;
    private DataMigrationToPelriRoDialogFragment migrationFragment;
    protected TextView otaNameText;
    protected TextView otaVersionText;

    /**
     * Deletes the controller on the server. The local controller is dropped and its deletion posted
     * in onResult, only on success. onComplete then closes the activity, or shows the server message
     * when the request failed.
     */
    private void deleteDevice() {
        showProgressDialog("");
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject json = new JSONObject();
            json.put("deviceinfo_userinfo_id", queryDevice.deviceId);
            json.put("uid", accountInfo.uid);
            json.put("pwd", accountInfo.pwd);
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.device.controller.delete", json), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissProgressDialog();
                    if (apiResponse.isSuccess()) {
                        SmartLinkApplication.current().showToast(apiResponse.message);
                        getActivity().finish();
                    } else {
                        DialogHelper.showMessage(getActivity(), apiResponse.message);
                    }
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    DebugLog.debugPrint("PelriRoConfigFragment", "deleteDevice deviceChangeEvent serviceResultObject=" + apiResponse.json);
                    if (apiResponse.isSuccess()) {
                        DebugLog.debugPrint("PelriRoConfigFragment", "deleteDevice deviceChangeEvent 删除设备");
                        ControllerManager.getInstance().removeSmartDeviceControllerObject(queryDevice);
                        ControllerManager.getInstance().postDeleteController(queryDevice);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the controls that fit the reported feature code. When PelriRoHelper accepts the code
     * as a supported type, the serial row and panel appear and the port spinner gets a fresh
     * adapter. Feature 5 gets two ports, labelled 485 and 232, and also reveals the key-edit and
     * protocol-picker buttons; any other supported code gets only port 1. The wired check is
     * independent, so one device can show both panels.
     */
    private void updateProtocolViews(DeviceInfo otaDeviceInfo) {
        if (PelriRoHelper.isSupportedTypeCode(otaDeviceInfo.feature)) {
            serialOptionsRow.setVisibility(View.VISIBLE);
            serialOptionsPanel.setVisibility(View.VISIBLE);
            String[] items2 = null;
            if (Integer.valueOf(otaDeviceInfo.feature) == 5) {
                keyEditButton.setVisibility(View.VISIBLE);
                protocolPickerButton.setVisibility(View.VISIBLE);
                items2 = new String[]{getString(R.string.rs232_reset_port) + " 1(485)", getString(R.string.rs232_reset_port) + " 2(232)"};
            }
            String[] items1 = null;
            // items2 is set only for feature 5, so null here means the single-port list.
            if (items2 == null) {
                items1 = new String[]{getString(R.string.rs232_reset_port) + " 1(485)"};
            } else {
                items1 = items2;
            }
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items1);
            adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
            // readMode and setSerialParams read the port back by position, so every spinner
            // position needs a matching portValues entry; the selection resets to the first port
            // each time.
            portSpinner.setAdapter(adapter2);
            portSpinner.setSelection(0);
        }
        if (PelriRoHelper.isWiredCode(otaDeviceInfo.feature)) {
            wiredPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the picker list. which indexes protocolList directly; this holds because
     * showProtocolPicker built datas and deviceIds by walking that same list in order.
     */
    private void onProtocolPicked(String[] datas, String[] deviceIds, DialogInterface dialog, int which) {
        DeviceList.SpinnerItem selected = protocolList.getList().get(which);

        // The Custom entry that fetchProtocolList appends last is created with "48" as its first
        // argument. Picking it opens the custom UART remote flow instead of the brand list.
        if (selected.label.equals(String.valueOf(48))) {
            ICLICKAddDeviceHelper.goToUartCustomRemote(getContext(), "", "", "");
            return;
        }

        // The target fragment's static field is set before it starts, so the brand list gets the
        // device through that field rather than through the bundle.
        iCLICKChooseXiaoleiListFragment_rs232_model.selectedDevice = currentDevice;
        Bundle extra = new Bundle();
        try {
            JSONObject queryCommandJsonObject = new JSONObject();
            // protocol_type comes from datas and device_name from the displayed name at the same
            // index.
            queryCommandJsonObject.put("protocol_type", datas[which]);
            queryCommandJsonObject.put("device_name", deviceIds[which]);
            extra.putString("iCLICKAddDeviceHelper:extra_dalei_json", queryCommandJsonObject.toString());
        } catch (JSONException e) {
            // Unlike the other JSON failures in this class, which only print, this one is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        ChooseXiaoleiListFragment_uart_brand.start(getActivity(), extra);
    }

    /**
     * Asks the server to clear backup data for this device's home, label and MAC. On success,
     * onResult empties the locally cached room scenes and if-then rules. onComplete then dismisses
     * the progress dialog and shows the server message as a toast, or in a dialog when the request
     * failed.
     */
    private void clearCloudData() {
        showProgressDialog("");
        try {
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            JSONObject json = new JSONObject();
            json.put("home_id", queryDevice.homeId);
            json.put("bxk_label", queryDevice.bxkLabel);
            json.put("device_mac", queryDevice.mac);
            json.put("uid", accountInfo.uid);
            json.put("pwd", accountInfo.pwd);
            GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("app.device.backup.clear.aihub", json), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissProgressDialog();
                    if (apiResponse.isSuccess()) {
                        SmartLinkApplication.current().showToast(apiResponse.message);
                    } else {
                        DialogHelper.showMessage(getActivity(), apiResponse.message);
                    }
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        DebugLog.debugPrint("PelriRoConfigFragment", "requestClearCloudData resetAllAIHubSceneCacheToEmpty resetAllAIHubIfThenCacheToEmpty");
                        RoomSceneListFragment.resetAiHubSceneCache();
                        PelriRoIfThenListFragment.resetAllAiHubIfThenCache();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the available RS232 protocols. onResult turns each dataArray entry into a spinner item
     * keyed by its index, with its protocol_type and name, appends a Custom item and stores the
     * list in the static protocolList. onComplete then opens the picker from that list. For
     * example, three server entries give four items, with Custom at index 3.
     */
    private void fetchProtocolList() {
        try {
            showProgressDialog("");
            JSONObject json = new JSONObject();
            AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
            json.put("uid", accountInfo.uid);
            json.put("pwd", accountInfo.pwd);
            GatewayRequestHelper.requestAsync(true, GatewayRequestHelper.buildRequestChecked("app.get.232.device.available", json, true), new RequestHelper.RequestCallback() {
                @Override
                public void onComplete(ApiResponse apiResponse) {
                    dismissProgressDialog();
                    if (apiResponse.isSuccess()) {
                        // The old dialog's item lambda still holds the arrays from the previous
                        // list, so clearing it forces showProtocolPicker to rebuild from the new
                        // one.
                        protocolPickerDialog = null;
                        showProtocolPicker();
                    } else {
                        SmartLinkApplication.current().showMessage(getActivity(), apiResponse.message);
                    }
                }

                @Override
                public void onResult(ApiResponse apiResponse) {
                    if (apiResponse.isSuccess()) {
                        try {
                            int N = apiResponse.dataArray.length();
                            List<DeviceList.SpinnerItem> deviceItems = new ArrayList<>(N);
                            for (int i = 0; i < N; i++) {
                                JSONObject json = apiResponse.dataArray.getJSONObject(i);
                                DeviceList.SpinnerItem spinnerItem = DeviceList.SpinnerItem.createDefault(String.valueOf(i),
                                        json.getString("protocol_type"),
                                        json.getString("name"));
                                deviceItems.add(spinnerItem);
                            }
                            deviceItems.add(DeviceList.SpinnerItem.createDefault(String.valueOf(48), "20", "Custom"));
                            protocolList.setList(deviceItems);
                        } catch (Exception e) {
                            // On a parse failure the response's code is rewritten to -1 and its
                            // message to the exception text, and protocolList keeps its previous
                            // contents.
                            apiResponse.code = -1;
                            apiResponse.message = SmartLinkApplication.current().getExceptionMessage(e);
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends clear-scenes to the gateway with a 10 s expiry. The progress dialog appears only if
     * sendCommand accepts the command; the reply comes back as command_clear in the onCommand
     * callbacks, which dismiss it.
     */
    private void requestClearScenes() {
        CommandList.Command clearSceneCommand = CommandFactory.buildRequestClearScenesCommand();
        clearSceneCommand.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        clearSceneCommand.commandId = R.id.command_clear;
        clearSceneCommand.expiryOffset = 10000L;
        clearSceneCommand.updateFrom(currentDevice);
        if (sendCommand(clearSceneCommand)) {
            showProgressDialog("");
        }
    }

    /**
     * which is the position chosen in the RF433 power dialog. A fixed hex prefix gets one more
     * byte: 0 gives "00", 1 gives "01", 2 gives "02"; any other value sends the prefix alone. It
     * is sent as a set command tagged command_type_set_rf433_power, whose fail handler treats a
     * zero first reply byte as success.
     */
    private void setRf433Power(int which) {
        DeviceKey deviceKey = new DeviceKey();
        DeviceKey.KeyValue cmd2Key = new DeviceKey.KeyValue();
        cmd2Key.key = DeviceKey.KEY_NAME;
        cmd2Key.type = DeviceKey.KEY_TYPE;

        cmd2Key.value = "55AA030106";
        if (which == 0) {
            cmd2Key.value += "00";
        } else if (which == 1) {
            cmd2Key.value += "01";
        } else if (which == 2) {
            cmd2Key.value += "02";
        }
        deviceKey.values.add(cmd2Key);
        CommandList.Command sceneKeyCommand = CommandFactory.buildSceneKeyCommand(deviceKey);
        sceneKeyCommand.isSetCommand = true;
        sceneKeyCommand.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        sceneKeyCommand.commandId = R.id.command_type_set_rf433_power;
        sceneKeyCommand.updateFrom(currentDevice);
        if (sendCommand(sceneKeyCommand)) {
            showProgress("");
        }
    }

    /**
     * Reads both range boxes as decimals, scales them by 100 and truncates toward zero: "12.5"
     * becomes 1250 and "-3.456" becomes -345. The command is sent only when both scaled values lie
     * within -10000..10000, that is -100.0 to 100.0. An empty box or an out-of-range value returns
     * with no message.
     */
    private void setRangeFromInput() {
        String rangeMin = rangeMinEdit.getText().toString().trim();
        String rangeMax = rangeMaxEdit.getText().toString().trim();
        if (TextUtils.isEmpty(rangeMin) || TextUtils.isEmpty(rangeMax)) {
            return;
        }
        float min = Float.valueOf(rangeMin);
        int minInt = (int) (min * 100);
        float max = Float.valueOf(rangeMax);
        int maxInt = (int) (max * 100);
        if (minInt <= 10000 && minInt >= -10000 && maxInt <= 10000 && maxInt >= -10000) {
            CommandList.Command uartRangeSetCommand = CommandFactory.buildUartRangeSetCommand(minInt, maxInt);
            uartRangeSetCommand.isSetCommand = true;
            uartRangeSetCommand.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
            uartRangeSetCommand.commandId = R.id.command_set_params;
            uartRangeSetCommand.updateFrom(currentDevice);
            // The reply comes back as command_set_params, so success also calls onParamsSaved.
            if (sendCommand(uartRangeSetCommand)) {
                showProgress(getString(R.string.set_range_value));
            }
        }
    }

    /**
     * Read started by btn_params1. Its reply is handled in the btn_params1 branch of
     * applyReadParams, which expects the state to be a DeviceRegistry. The command is built once
     * from currentDevice and then reused.
     */
    private void readParams() {
        if (cachedQueryCommand == null) {
            cachedQueryCommand = ProtocolFactory.buildAutoQueryCommand(currentDevice, R.id.command_query_auto, 0x72);
            cachedQueryCommand.commandId = R.id.command_read_params;
            cachedQueryCommand.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        }
        if (sendCommand(cachedQueryCommand)) {
            showProgress(getString(R.string.request_current_temp));
        }
    }

    /**
     * Reads the mode of the port selected in the spinner. It is flagged as a set command but
     * tagged command_read_params, so success goes to applyReadParams. There the btn_params2 branch
     * fills the address, baud and parity controls.
     */
    private void readMode() {
        int position = portSpinner.getSelectedItemPosition();
        int port = portValues[position];
        CommandList.Command readCommand = CommandFactory.buildUartModeReadCommand(port);
        readCommand.isSetCommand = true;
        readCommand.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        readCommand.commandId = R.id.command_read_params;
        readCommand.updateFrom(currentDevice);
        if (sendCommand(readCommand)) {
            showProgress(getString(R.string.text_device_read_mode));
        }
    }

    /**
     * Collects address, port, baud and parity and sends them as one UART config set. An empty
     * address returns at once. The baud rate is the spinner's text parsed as an integer, for
     * example "9600" becomes 9600. Port and parity are mapped through their spinner positions into
     * portValues and parityValues.
     */
    private void setSerialParams() {
        String addrStr = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(addrStr)) {
            return;
        }
        int portPos = portSpinner.getSelectedItemPosition();
        int port = portValues[portPos];
        String baudStr = (String) baudRateSpinner.getSelectedItem();
        int parityPos = paritySpinner.getSelectedItemPosition();
        int parity = parityValues[parityPos];
        CommandList.Command serialConfigSetCommand = CommandFactory.buildUartConfigSetCommand(port, Integer.valueOf(addrStr), Integer.valueOf(baudStr), parity);
        serialConfigSetCommand.isSetCommand = true;
        serialConfigSetCommand.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
        serialConfigSetCommand.commandId = R.id.command_set_params;
        serialConfigSetCommand.updateFrom(currentDevice);
        if (sendCommand(serialConfigSetCommand)) {
            showProgress(getString(R.string.set_serial_params));
        }
    }


    /**
     * Handles only replies for currentDevice carrying one of the four ids this screen sends. Each
     * one dismisses the progress dialog before the base class handles it. Failures with any other
     * id return without reaching super.
     */
    @Override
    public void onCommandExecuteFail(CommandList.Command command, DeviceState state) {
        if (currentDevice != null && command.sid == currentDevice.id) {
            switch (command.commandId) {
                case R.id.command_type_set_rf433_power:
                case R.id.command_clear:
                case R.id.command_set_params:
                case R.id.command_read_params:
                    dismissProgressDialog();
                    // 433设置正确返回的就是0
                    if (command.commandId == R.id.command_type_set_rf433_power && state.rawBytes[0] == 0) {
                        if (getActivity() != null) {
                            SmartLinkApplication.current().showMessage(getActivity(), getString(R.string.command_result_success));
                        }
                        // Returning here skips the base failure handling, so the user sees only
                        // the success message.
                        return;
                    }
                    super.onCommandExecuteFail(command, state);
                    break;
            }
        }
    }

    /**
     * Routes success by commandId. Clear and RF433 power only dismiss the progress dialog and pass
     * the reply to super. set_params also calls onParamsSaved. read_params skips super and fills
     * the fields through applyReadParams. Other ids are ignored.
     */
    @Override
    public void onCommandExecuteSuccess(CommandList.Command command, DeviceState state) {
        if (currentDevice != null && command.sid == currentDevice.id) {
            switch (command.commandId) {
                case R.id.command_clear:
                    DebugLog.debugPrint("PelriRoConfigFragment", "onCommandExecuteSuccess command_clear");
                    dismissProgressDialog();
                    super.onCommandExecuteSuccess(command, state);
                    break;
                case R.id.command_type_set_rf433_power:
                    DebugLog.debugPrint("PelriRoConfigFragment", "onCommandExecuteSuccess command_type_set_rf433_power");
                    dismissProgressDialog();
                    super.onCommandExecuteSuccess(command, state);
                    break;
                case R.id.command_set_params:
                    DebugLog.debugPrint("PelriRoConfigFragment", "onCommandExecuteSuccess command_set_params");
                    dismissProgressDialog();
                    super.onCommandExecuteSuccess(command, state);
                    onParamsSaved(command, state);
                    break;
                case R.id.command_read_params:
                    DebugLog.debugPrint("PelriRoConfigFragment", "onCommandExecuteSuccess command_read_params");
                    dismissProgressDialog();
                    applyReadParams(command, state);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same filter as onCommandExecuteFail. The command tag is logged for every reply to
     * currentDevice, but failures with other ids are not passed to super.
     */
    @Override
    public void onCommandFail(CommandList.Command command, DeviceState state) {
        if (currentDevice != null && command.sid == currentDevice.id) {
            DebugLog.debugPrint("PelriRoConfigFragment", "onCommandFail " + command.tag);
            switch (command.commandId) {
                case R.id.command_type_set_rf433_power:
                case R.id.command_clear:
                case R.id.command_set_params:
                case R.id.command_read_params:
                    dismissProgressDialog();
                    super.onCommandFail(command, state);
                    break;
            }
        }
    }

    /**
     * Hook that fetchDeviceInfo uses to build the status query; a subclass can return a different
     * command.
     */
    protected CommandList.Command createStatusCommand() {
        return StatusCommandBuilder.createDisplayCommand();
    }

    /**
     * btn_ota reads the device info through this method, so a subclass can supply its own.
     */
    protected DeviceInfo getOtaDeviceInfo() {
        return otaDeviceInfo;
    }

    /**
     * Common result path for the device-info dialog. A null or empty errorMessage means jsonString
     * holds the reply, which is parsed into a DeviceInfo that fills the OTA labels and reveals the
     * matching controls. Otherwise the error text goes into both the model and version labels, and
     * the controls stay hidden.
     */
    protected void applyDeviceInfo(String errorMessage, String jsonString) {
        if (TextUtils.isEmpty(errorMessage)) {
            DeviceInfo deviceInfo = PelriRoHelper.parseDeviceModel(jsonString);
            fillOtaDeviceInfo(deviceInfo);
            updateProtocolViews(deviceInfo);
        } else {
            otaNameText.setText(errorMessage);
            otaVersionText.setText(errorMessage);
        }
    }

    /**
     * Applies a read reply according to pendingActionId; a reply with no matching pending id is
     * ignored. The id is cleared before the type check, so a reply of an unexpected type still
     * ends the pending read.
     */
    protected void applyReadParams(CommandList.Command command, DeviceState state) {
        if (pendingActionId == R.id.btn_params2) {
            pendingActionId = 0;
            if (state.payload instanceof SerialConfig) {
                SerialConfig config = (SerialConfig) state.payload;
                // The address box is filled from the payload's flowControl. The baud spinner is
                // then scanned for an item whose text equals baudRate; for example 19200 selects
                // the "19200" entry, and if nothing matches the selection stays as it was.
                addressEdit.setText(String.valueOf(config.flowControl));
                int count = baudRateSpinner.getCount();
                for (int i = 0; i < count; i++) {
                    int val = Integer.valueOf(baudRateSpinner.getItemAtPosition(i).toString());
                    if (val == config.baudRate) {
                        baudRateSpinner.setSelection(i);
                        break;
                    }
                }
                // The parity spinner position is found by matching stopBits against parityValues,
                // whose order follows the spinner's items.
                for (int i = 0; i < parityValues.length; i++) {
                    if (parityValues[i] == config.stopBits) {
                        paritySpinner.setSelection(i);
                        break;
                    }
                }
            }
        } else if (pendingActionId == R.id.btn_params1) {
            pendingActionId = 0;
            // The btn_params1 branch expects a DeviceRegistry: the labels come from its first and
            // second texts, and the edit boxes from minTemp and maxTemp.
            if (state instanceof DeviceRegistry) {
                DeviceRegistry ac = (DeviceRegistry) state;
                rangeMinLabel.setText(ac.getFirstText(true));
                rangeMaxLabel.setText(ac.getSecondText(true));
                // Shown with one decimal and always with a decimal point, so Float.valueOf in
                // setRangeFromInput accepts the text.
                rangeMinEdit.setText(String.format(Locale.US, "%.1f", ac.minTemp));
                rangeMaxEdit.setText(String.format(Locale.US, "%.1f", ac.maxTemp));
            }
        }
    }

    /**
     * The first resume starts the device-info query; passing false reuses a dialog that already
     * exists.
     */
    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        fetchDeviceInfo(false);
    }

    /**
     * Called after a successful command_set_params. It does nothing here and is left for
     * subclasses to override.
     */
    protected void onParamsSaved(CommandList.Command command, DeviceState state) {
    }

    /**
     * Creates the dialog when none exists or when waitDialog is true; otherwise it shows the
     * existing dialog again with the same command and callback. The command is the status command
     * with a 10 s expiry and zero send delay. Both outcomes go to applyDeviceInfo.
     */
    protected void fetchDeviceInfo(boolean waitDialog) {
        if (deviceInfoDialog == null || waitDialog) {
            deviceInfoDialog = new GetDeviceInfoDialogFragment();
            Bundle args = new Bundle();
            args.putLong("GetDeviceInfoDialogFragment:extra+send_delay", 0);
            deviceInfoDialog.setArguments(args);
            CommandList.Command command = createStatusCommand();
            command.pendingCount = R.id.command_WHAT_SEND_DATA_PREPARE;
            command.expiryOffset = 10 * 1000L;
            command.updateFrom(currentDevice);
            deviceInfoDialog.setCommand(command);
            deviceInfoDialog.setResultCallback(new DeviceInfoCallback() {
                @Override
                public void onSuccess(String jsonString) {
                    DebugLog.debugPrint("PelriRoConfigFragment", "onGetDeviceInfo=" + jsonString);
                    applyDeviceInfo(null, jsonString);
                }

                @Override
                public void onFailure(String errorMessage) {
                    applyDeviceInfo(errorMessage, null);
                }
            });
        }
        // Shown under the child fragment manager with a fixed tag.
        deviceInfoDialog.show(getChildFragmentManager(), "PelriRoConfigFragment:PelriRoGetDeviceInfoDialogFragment");
    }

    /**
     * When a controller is added or updated, a match by deviceId replaces queryDevice and
     * refreshes the shown name. currentDevice is matched and replaced separately, so later
     * commands and requests use the new object's fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent event) {
        if (event.eventId == R.id.model_add_device_controller || event.eventId == R.id.model_update_device_controller) {
            if (event.data instanceof DeviceControllerObject) {
                DebugLog.debugPrint("PelriRoConfigFragment", "deviceChangeEvent model_add_device_controller model_update_device_controller");
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) event.data;
                if (deviceControllerObject.deviceId.equals(queryDevice.deviceId)) {
                    queryDevice = deviceControllerObject;
                    deviceNameText.setText(queryDevice.getDisplayName());
                }
                if (currentDevice != null && currentDevice.deviceId.equals(deviceControllerObject.deviceId)) {
                    currentDevice = deviceControllerObject;
                }
            }
        }
    }

    /**
     * Builds the dialog once from protocolList: the values, which are protocol types, go into
     * datas and the display texts into deviceIds, in the same order. With an empty list no dialog
     * is built and nothing is shown; the field stays null, so the next call tries again.
     */
    protected void showProtocolPicker() {
        if (protocolPickerDialog == null) {
            String[] datas = new String[protocolList.getList().size()];
            String[] deviceIds = new String[protocolList.getList().size()];
            int i = 0;
            for (DeviceList.SpinnerItem spinnerItem : protocolList.getList()) {
                datas[i] = spinnerItem.value;
                deviceIds[i] = spinnerItem.displayText;
                i++;
            }

            if (protocolList.getList().size() > 0) {
                protocolPickerDialog = new AlertDialog.Builder(getActivity())
                        .setItems(deviceIds, (dialog, which) -> onProtocolPicked(datas, deviceIds, dialog, which)).setTitle(R.string.text_device_type)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            }
        }

        if (protocolPickerDialog != null) {
            protocolPickerDialog.show();
        }
    }

    /**
     * Keeps the info for OTA and overwrites its mac, name and sid from queryDevice so the update
     * targets this controller. An empty model falls back to getModelName(1); otherwise the name is
     * looked up by code. The icon is replaced from the feature code only when the device has no
     * custom icon, and a non-numeric feature keeps the current one. The OTA button appears only at
     * the end.
     */
    protected void fillOtaDeviceInfo(DeviceInfo otaDeviceInfo) {
        this.otaDeviceInfo = otaDeviceInfo;
        DeviceControllerObject device = queryDevice;
        String modelName = TextUtils.isEmpty(otaDeviceInfo.model) ? PelriRoHelper.getModelName(1) : PelriRoHelper.getModelNameByCode(otaDeviceInfo.model);
        otaDeviceInfo.mac = device.mac;
        otaDeviceInfo.name = device.getDisplayName();
        otaDeviceInfo.sid = queryDevice.id;
        otaNameText.setText(modelName);
        otaVersionText.setText(otaDeviceInfo.versionName);
        if (TextUtils.isEmpty(queryDevice.deviceIcon)) {
            try {
                int protocol_index = Integer.valueOf(otaDeviceInfo.feature);
                DebugLog.debugPrint("PelriRoConfigFragment", "updateOtaDeviceInfo protocol_index=" + protocol_index);
                deviceIconView.setImageUrl(PelriRoHelper.getIconUrl(protocol_index));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        otaButton.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches clicks. Branches that fail a login check, and the protocol branch when it starts
     * a fetch, return before super.onClick; every other path ends by passing the view to the base
     * class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_library:
                setRangeFromInput();
                break;
            case R.id.btn_clear:
                // Clearing scenes, RF433 power, migration and both sync actions need a logged-in
                // account; without one only a message is shown.
                if (!AccountManager.getInstance().isLoggedIn(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.command_executed_fail_need_account));
                    return;
                }
                requestClearScenes();
                break;
            case R.id.btn_clear_cloud_data:
                // Clearing cloud data and deleting the device each ask for confirmation first; the
                // work starts only in onConfirm.
                DialogHelper.showConfirmDialog(getActivity(), getString(R.string.do_you_clear_all_cloud_data),
                        getString(android.R.string.ok),
                        getString(android.R.string.cancel),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                super.onConfirm(dialog);
                                clearCloudData();
                            }
                        });
                break;
            case R.id.btn_delete: {
                DialogHelper.showConfirmDialog(getActivity(), null, getString(R.string.do_you_delete_device),
                        getString(android.R.string.ok),
                        getString(android.R.string.cancel),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                super.onConfirm(dialog);
                                deleteDevice();
                            }
                        });
                break;
            }
            case R.id.btn_get_rs_232_type:
                // With an expired cache the list is fetched first, and the fetch's onComplete
                // opens the picker.
                if (protocolList.isExpired()) {
                    fetchProtocolList();
                    return;
                }
                showProtocolPicker();
                break;
            case R.id.btn_rename:
                // The null check stops a second dialog from opening while one is shown; the
                // dismiss handler clears the field. The bundle is this fragment's own arguments,
                // modified in place to add the query JSON.
                if (renameFragment == null) {
                    Bundle rename = getArguments();
                    rename.putString("Intents:extra_json_query", queryDevice.json);
                    renameFragment = new RenameAndRoomFragment();
                    renameFragment.setArguments(rename);
                    renameFragment.show2(getChildFragmentManager(), "PelriRoConfigFragment:RenameAndRoomFragment");
                }
                break;
            case R.id.btn_rf433power:
                if (!AccountManager.getInstance().isLoggedIn(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.command_executed_fail_need_account));
                    return;
                }
                if (powerDialog == null) {
                    powerDialog = new RF433PowerSettingDialogFragment();
                    powerDialog.setConfirmListener(new RF433PowerSettingDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog, int which) {
                            setRf433Power(which);
                        }
                    });
                }
                powerDialog.show2(getChildFragmentManager(), "SuperRepeaterConfigFragmentRF433PowerSettingDialogFragment");
                break;
            case R.id.btn_ota:
                DeviceInfo otaDeviceInfo = getOtaDeviceInfo();
                if (otaDeviceInfo != null) {
                    // The first two characters of info are parsed as a hex model code, for example
                    // "1F..." gives 31, and passed to getModelName. The extras copy this
                    // fragment's arguments when there are any, or otherwise only the current
                    // device JSON. The DFU fragment class, the OTA info JSON and the title are
                    // then added.
                    otaDeviceInfo.modelName = PelriRoHelper.getModelName(Integer.valueOf(otaDeviceInfo.info.substring(0, 2), 16));
                    try {
                        Bundle extras = new Bundle();
                        if (getArguments() == null) {
                            extras.putString("extra_super_repeater_json_string", currentDevice.json);
                        } else {
                            extras.putAll(getArguments());
                        }
                        extras.putString("extra_className", PelriRoDfuFragment.class.getName());
                        extras.putString("OtaDeviceInfo:extra_json_string", otaDeviceInfo.toJson().toString());
                        extras.putString("Intents:extra_title", getString(R.string.firmware_update));
                        FragmentHostActivity.launch(getContext(), extras);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case R.id.btn_params1:
                // pendingActionId is set before sending so the reply can be routed in
                // applyReadParams.
                pendingActionId = R.id.btn_params1;
                readParams();
                break;
            case R.id.btn_params2:
                pendingActionId = R.id.btn_params2;
                readMode();
                break;
            case R.id.btn_params3:
                setSerialParams();
                break;
            case R.id.btn_key_edit:
                ICLICKAddDeviceHelper.goToIClickKeyEdit(getActivity(), queryDevice, 8, null);
                break;
            case R.id.btn_migration: {
                if (!AccountManager.getInstance().isLoggedIn(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.command_executed_fail_need_account));
                    return;
                }
                // The migration dialog and its listener are built once. On success with a
                // controller result, this same config fragment is launched for the migrated
                // controller before the current activity finishes. Success without a controller
                // only finishes.
                if (migrationFragment == null) {
                    migrationFragment = new DataMigrationToPelriRoDialogFragment();
                    migrationFragment.setResultListener(new DataMigrationToPelriRoDialogFragment.MigrationResultListener() {
                        @Override
                        public void onMigrationResult(ApiResponse apiResponse) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.result instanceof DeviceControllerObject) {
                                    DeviceControllerObject deviceControllerObject = (DeviceControllerObject) apiResponse.result;
                                    Bundle params = new Bundle();
                                    params.putString("Intents:extra_title", deviceControllerObject.getDisplayName());
                                    params.putString("extra_super_repeater_json_string", deviceControllerObject.json);
                                    params.putString("Intents:extra_json_query", deviceControllerObject.json);
                                    params.putInt("Intents:extra_theme", R.style.Theme_MelriTorLight_NoActionBar);
                                    params.putString("extra_className", PelriRoConfigFragment.class.getName());
                                    FragmentHostActivity.launch(getActivity(), params);
                                }
                                getActivity().finish();
                            }
                        }
                    });
                    Bundle extras = new Bundle();
                    extras.putString("Intents:extra_json_query", queryDevice.json);
                    migrationFragment.setArguments(extras);
                }
                // setPendingShow(true) is set again before every show2.
                migrationFragment.setPendingShow(true);
                migrationFragment.show2(getChildFragmentManager(), "PelriRoConfigFragment:DataMigrationToPelriRoDialogFragment");
                break;
            }
            case R.id.btn_sync_data: {
                if (!AccountManager.getInstance().isLoggedIn(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.command_executed_fail_need_account));
                    return;
                }
                Bundle syncDataParams = new Bundle();
                // Plain sync with no target; the one-key variant below also passes the target's
                // MAC.
                syncDataParams.putString("extra_super_repeater_json_string", queryDevice.json);
                syncDataParams.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_data);
                SyncDataToPelriRoDialogActivity.launch(getActivity(), syncDataParams);
                break;
            }
            case R.id.btn_device_sync_data_all: {
                if (!AccountManager.getInstance().isLoggedIn(null)) {
                    DialogHelper.showMessage(getActivity(), getString(R.string.command_executed_fail_need_account));
                    return;
                }
                // Acts only when there is more than one sub-device. The choices leave out the
                // current device by deviceId: three sub-devices including the current one give two
                // names. deviceNames and choseDevices share one order, so which indexes
                // choseDevices.
                List<DeviceControllerObject> subDevices = ControllerManager.getInstance().getSubDeviceList();
                if (subDevices.size() > 1) {
                    // 只能选择其中之一
                    List<DeviceControllerObject> choseDevices = new ArrayList<>(subDevices.size());
                    for (DeviceControllerObject controllerObject : subDevices) {
                        if (controllerObject.deviceId.equals(currentDevice.deviceId)) {
                            continue;
                        }
                        choseDevices.add(controllerObject);
                    }
                    String[] deviceNames = new String[choseDevices.size()];
                    int i = 0;
                    for (DeviceControllerObject controllerObject : choseDevices) {
                        deviceNames[i] = controllerObject.getDisplayName();
                        i++;
                    }
                    new AlertDialogBuilder(getActivity()).
                            setTitle(R.string.one_key_sync_data_title)
                            .setCancelable(false)
                            .setNegativeButton(R.string.action_no_more_reminder)
                            .setItems(deviceNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DeviceControllerObject controllerObject = choseDevices.get(which);
                                    // Login is checked again when an item is chosen, not only when
                                    // the list opened.
                                    if (!AccountManager.getInstance().isLoggedIn(null)) {
                                        DialogHelper.showMessage(getActivity(), getString(R.string.command_executed_fail_need_account));
                                        return;
                                    }
                                    Bundle syncDataParams = new Bundle();
                                    syncDataParams.putString("extra_super_repeater_json_string", queryDevice.json);
                                    syncDataParams.putInt("SyncDataToPelriRoDialogActivity:extra_from", R.id.command_sync_data);
                                    syncDataParams.putString("PelriRoOneKeySyncFragment:extra_target_device_mac", controllerObject.mac);
                                    SyncDataToPelriRoDialogActivity.launch(getActivity(), syncDataParams);
                                }
                            }).show();
                }

                break;
            }
            case R.id.btn_device_setup: {
                Bundle params = new Bundle();
                // A non-empty hub name leads to the WiFi/BLE add flow searching for that name.
                // Otherwise the standard add flow opens, with a 5 GHz flag taken from isHubDevice.
                // Both flows run as network-config-only.
                String type = PelriRoHelper.getDeviceHubNames(queryDevice);
                params.putString("Intents:extra_title", getString(R.string.device_configure));
                if (!TextUtils.isEmpty(type)) {
                    params.putString("extra_search_name", type);
                    params.putString("extra_className", AddWiFiBlePelriRoDeviceControllerFragment.class.getName());
                } else {
                    boolean supportWifi5g = PelriRoHelper.isHubDevice(queryDevice);
                    params.putBoolean("EXTRA_support_wifi_5g_config", supportWifi5g);
                    params.putString("extra_className", AddPelriRoDeviceControllerFragment.class.getName());
                }
                params.putBoolean("DeviceNetworkConfigEvent:IS_EVENT_NETWORK_CONFIG_ONLY", true);
                try {
                    // Works on a copy of queryDevice's JSON with the guide URL added, parsed into
                    // a new DeviceControllerObject, so queryDevice itself is left unchanged.
                    JSONObject json = new JSONObject(queryDevice.json);
                    json.put("device_config_guild", PelriRoHelper.getManualUrl(PelriRoHelper.getDeviceType(queryDevice)));
                    DeviceControllerObject deviceControllerObject = new DeviceControllerObject();
                    deviceControllerObject.readFromJson(json);
                    DeviceAddRouter.routeToDeviceFragment(getContext(), deviceControllerObject, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        super.onClick(v);
    }

    /**
     * The value arrays are loaded before the view exists, so spinner positions can be mapped as
     * soon as buttons are clicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portValues = getResources().getIntArray(R.array.uart_port);
        parityValues = getResources().getIntArray(R.array.uart_parity_values);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config, container, false);
    }

    /**
     * Closes the screen when a recovery event with status 3, which the log line labels
     * success-and-exit, matches queryDevice by deviceId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceRecoveryStatusEvent(DeviceRecoveryStatusEvent event) {
        if (event.status == 3) {
            if (event.device instanceof DeviceControllerObject) {
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) event.device;
                if (queryDevice.deviceId.equals(deviceControllerObject.deviceId)) {
                    DebugLog.debugPrint("PelriRoConfigFragment", "onDeviceRecoveryStatusEvent RECOVERY_STATUS_SUCCESS_AND_EXIT " + deviceControllerObject.getDisplayName());
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Reacts only to events from action_ota_update with status 1 whose device matches queryDevice
     * by deviceId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaStatusEvent(OtaStatusEvent event) {
        if (event.source == R.id.action_ota_update && event.status == 1) {
            if (event.device instanceof DeviceControllerObject) {
                DeviceControllerObject deviceControllerObject = (DeviceControllerObject) event.device;
                if (queryDevice.deviceId.equals(deviceControllerObject.deviceId)) {
                    // 处理结束，退出
                    DebugLog.debugPrint("PelriRoConfigFragment", "onOtaStatusEvent model_ota_status_event");
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Clearing renameFragment when it is dismissed lets btn_rename build a new one; other
     * dismissals are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQADKDialogFragmentDismissEvent(BaseDialogFragment.DismissEvent dismissEvent) {
        if (dismissEvent.dialogFragment == renameFragment) {
            DebugLog.debugPrint("PelriRoConfigFragment", "onQADKDialogFragmentDismissEvent renameAndRoomFragment");
            renameFragment = null;
        }
    }

    /**
     * Binds the views and sets the state shown before device info arrives. The icon uses the
     * device's custom URL, or else PelriRoHelper's default for the device. The model and version
     * labels start empty. Key edit, OTA, the serial panel, the wired panel and the protocol picker
     * start hidden until updateProtocolViews and fillOtaDeviceInfo reveal them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deviceIconView = (CachedAspectRatioImageView) view.findViewById(android.R.id.icon);
        if (!TextUtils.isEmpty(queryDevice.deviceIcon)) {
            deviceIconView.setImageUrl(queryDevice.deviceIcon);
        } else {
            deviceIconView.setImageUrl(PelriRoHelper.getIconUrlOf(queryDevice));
        }
        otaNameText = ((TextView) view.findViewById(R.id.text_device_model));
        otaNameText.setText("");
        otaVersionText = ((TextView) view.findViewById(R.id.text_version_name));
        otaVersionText.setText("");
        deviceNameText = ((TextView) view.findViewById(R.id.text_device_name));
        deviceNameText.setText(queryDevice.getDisplayName());

        view.findViewById(R.id.btn_rename).setOnClickListener(this);
        view.findViewById(R.id.btn_rf433power).setOnClickListener(this);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        view.findViewById(R.id.btn_clear_cloud_data).setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);

        keyEditButton = view.findViewById(R.id.btn_key_edit);
        keyEditButton.setOnClickListener(this);
        keyEditButton.setVisibility(View.GONE);

        view.findViewById(R.id.btn_device_sync_data_all).setOnClickListener(this);

        view.findViewById(R.id.btn_migration).setOnClickListener(this);
        view.findViewById(R.id.btn_sync_data).setOnClickListener(this);

        otaButton = view.findViewById(R.id.btn_ota);
        otaButton.setOnClickListener(this);
        otaButton.setVisibility(View.GONE);

        serialOptionsRow = view.findViewById(R.id.serial_options_row);

        serialOptionsPanel = view.findViewById(R.id.serial_options);
        serialOptionsPanel.setVisibility(View.GONE);
        addressEdit = (EditText) view.findViewById(R.id.device_address);
        portSpinner = (AppCompatSpinner) view.findViewById(R.id.device_port);
        baudRateSpinner = (AppCompatSpinner) view.findViewById(R.id.device_baud_rate);
        // Preselects "9600" when the baud spinner has it, otherwise position 0.
        int pos = 0;
        int N = baudRateSpinner.getAdapter().getCount();
        for (int i = 0; i < N; i++) {
            if (baudRateSpinner.getAdapter().getItem(i).equals("9600")) {
                pos = i;
                break;
            }
        }
        baudRateSpinner.setSelection(pos);

        paritySpinner = (AppCompatSpinner) view.findViewById(R.id.device_parity);
        // Preselects "8-N-1" the same way. The match is on the spinner's text, while parityValues
        // holds the codes at the same positions.
        pos = 0;
        N = paritySpinner.getAdapter().getCount();
        for (int i = 0; i < N; i++) {
            if (paritySpinner.getAdapter().getItem(i).equals("8-N-1")) {
                pos = i;
                break;
            }
        }
        paritySpinner.setSelection(pos);

        view.findViewById(R.id.btn_params2).setOnClickListener(this);
        view.findViewById(R.id.btn_params3).setOnClickListener(this);

        wiredPanel = view.findViewById(R.id.panel_wired);
        wiredPanel.setVisibility(View.GONE);
        rangeMinLabel = (TextView) view.findViewById(R.id.text_range_min_label);
        rangeMaxLabel = (TextView) view.findViewById(R.id.text_range_max_label);
        rangeMinEdit = (EditText) view.findViewById(R.id.range_min);
        rangeMaxEdit = (EditText) view.findViewById(R.id.range_max);
        rangeMinLabel = (TextView) view.findViewById(R.id.text_range_min_label);
        rangeMaxLabel = (TextView) view.findViewById(R.id.text_range_max_label);
        view.findViewById(R.id.btn_library).setOnClickListener(this);
        view.findViewById(R.id.btn_params1).setOnClickListener(this);
        protocolPickerButton = view.findViewById(R.id.btn_get_rs_232_type);
        protocolPickerButton.setVisibility(View.GONE);
        protocolPickerButton.setOnClickListener(this);

        // The device-setup button may be absent from the layout; when it is present it is shown
        // only for wireless types.
        View extra = view.findViewById(R.id.btn_device_setup);
        if (extra != null) {
            extra.setOnClickListener(this);
            extra.setVisibility(PelriRoHelper.isWirelessType(queryDevice) ? View.VISIBLE : View.GONE);
        }
    }
}
