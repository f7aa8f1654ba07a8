/*
 * Base for device control panel fragments: it binds one device object, picked in onCreate from a
 * saved id or a JSON copy, to that device's cached state from ControllerManager and to a command
 * builder from ProtocolFactory. Subclasses call the send helpers, which build a command from that
 * state and pass it to the injected ControllerCommandListener. Results return as
 * ControllerResultEvent posts on the main thread and are routed to the PanelHandler2 the subclass
 * creates. The fragment is registered with EventBus from onCreate to onDestroy, shows cached
 * weather, and lets the user rename the device through a gateway request.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller.panel;

import com.jalrolor.app.smartlink.ui.fragment.HomeManagerFragment;

import app.util.ApiResponse;
import app.util.DebugLog;
import app.util.RequestHelper;

import listener.ControllerCommandListener;

import app.device.command.CommandList;
import app.device.command.DeviceControllerObject;

import app.address.AddressInfo;
import app.address.DeviceBase;
import app.address.WeatherCache;

import app.device.command2.BaseCommandBuilder;
import app.device.command2.ProtocolFactory;

import app.heatpump.DeviceState;

import app.ac.panel.BaseView;
import app.ac.panel.PanelHandler2;

import app.controller.CommandException;

import app.command.ControllerManager;
import app.command.GatewayRequestHelper;
import app.command.ResponseChecker;


import dialog.DialogHelper;

import event.DeviceChangeEvent;

import event.ControllerResultEvent;
import event.WeatherEvent;

import app.common.toast.SmartLinkApplication;

import account.Account;
import account.AccountManager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKSupportCapturePhotoBDLocationFragment;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractControllerPanelFragment extends QADKSupportCapturePhotoBDLocationFragment implements View.OnClickListener, BaseView {

    private static final String TAG = "AbstractControllerPanelFragment";

    /**
     * When true, isControllerReady accepts commands even without a fresh controller state.
     */
    protected boolean readyFlag = false;
    protected DeviceControllerObject deviceObject;
    /**
     * Last known device state; replaced in controllerResultReceiveEvent when a valid full-state
     * query answer arrives.
     */
    protected DeviceState controller;
    /**
     * Command builder for the current device; every ProtocolFactory call below takes it together
     * with controller and deviceObject.
     */
    protected BaseCommandBuilder deviceState;
    protected Account userInfo;
    protected Object lock = new Object();
    protected TextView deviceLabel;
    protected View rootView;

    /**
     * Injected with setCommandSender; while it is null, sendCommand refuses every command.
     */
    protected ControllerCommandListener commandSender;

    /**
     * Created once in onCreate by the subclass, after setDeviceObject has run, so it is still null
     * during that first setDeviceObject call.
     */
    protected PanelHandler2 panelHandler;

    /**
     * Hook for subclasses, called instead of the panel handler whenever the controller state does
     * not pass ResponseChecker.isValidResponse, including when it is null.
     */
    public void updateViews(DeviceState deviceState) {

    }

    private void notifyPanelHandler(DeviceState newDeviceState) {
        // isAdded guards against pushing state into a detached fragment after an event arrives
        // late.
        if (isAdded() && panelHandler != null) {
            panelHandler.updateData(newDeviceState);
        }
    }

    protected abstract void initSubViews(View rootView);

    /**
     * The two keys written here are the ones onCreate reads back; the id is checked first there,
     * so the JSON copy is only used when the id is missing.
     */
    public static Bundle buildArguments(DeviceControllerObject deviceObject) {
        Bundle bundle = new Bundle();
        bundle.putString("Intents:extra_json_query", deviceObject.json);
        bundle.putLong("Intents:extra_SID", deviceObject.id);
        return bundle;
    }

    protected boolean isControllerReady(boolean showMessage) {
        // readyFlag short-circuits the freshness test. Otherwise a non-null, fresh controller
        // passes; everything else fails and, when showMessage is true, shows the offline alert
        // dialog through showOfflineToast.
        if (readyFlag) {
            return true;
        }
        if (controller != null && controller.isFresh()) {
            return true;
        }
        if (showMessage) {
            showOfflineToast();
        }
        return false;
    }

    protected boolean checkPermission(boolean showToast){
        // Control is refused with an alert when no home is selected; the showToast argument plays
        // no part in the result.
        if (!HomeManagerFragment.isHomeSelected()) {
            DialogHelper.showAlert(getActivity(), getString(R.string.smartlink_no_permission_control));
            return false;
        }
        return true;
    }

    protected View weatherLayout;
    protected TextView areaText;
    protected TextView temperatureText;
    protected TextView pm25Text;
    protected TextView qualityText;
    protected CachedAspectRatioImageView weatherIcon;
    protected void initWeatherViews(View rootView) {
        // The weather layout is optional; when it is absent, its child views are never looked up
        // and stay null, which is why updateWeatherView checks each one.
        weatherLayout = rootView.findViewById(R.id.weather_layout);
        if (weatherLayout != null) {
            // Kept hidden until updateWeatherView finds a valid cache with a current-conditions
            // section.
            weatherLayout.setVisibility(View.INVISIBLE);
            areaText = (TextView) rootView.findViewById(R.id.area_text);
            temperatureText = (TextView) rootView.findViewById(R.id.temperature_text);
            qualityText = (TextView) rootView.findViewById(R.id.quality_text);
            weatherIcon = (CachedAspectRatioImageView) rootView.findViewById(R.id.weather_icon);
            pm25Text = (TextView) rootView.findViewById(R.id.pm25_text);
        }
    }

    protected boolean matchesDevice(ControllerResultEvent event) {
        // Events are matched by comparing the command's sid with this fragment's device id, so
        // results for other devices sharing the bus are ignored.
        return deviceObject != null && event.command.sid == deviceObject.id;
    }

    /**
     * Default failure hooks only log; subclasses override them to restore the UI after a failed
     * query or a rejected set command.
     */
    protected void onQueryFailed(CommandList.Command command) {
        DebugLog.debugPrint(TAG, "queryFailed " + command);
    }

    protected void onRollbackCommand(CommandList.Command command) {
        DebugLog.debugPrint(TAG, "rollbackCommand " + command);
    }

    public boolean sendCommand(CommandList.Command command) {
        // Three preconditions, each logged and reported as false: a bound device, an injected
        // sender, and a fragment that is still attached.
        if (deviceObject == null) {
            DebugLog.logError(TAG, "send failed, smartDeviceControllerObject == null");
            return false;
        }
        if (commandSender == null) {
            DebugLog.logError(TAG, "send failed, onSendCommand == null");
            return false;
        }
        if (!isAdded()) {
            DebugLog.logError(TAG, "send failed, isAdded() false");
            return false;
        }
        // Stamps device-specific values onto the command before it is handed to the sender.
        CommandList.setCommandValue(command, deviceObject);
        try {
            return commandSender.sendCommand(command);
        } catch (CommandException e) {
            e.printStackTrace();
            if (command.isSetCommand && !command.silent) {
                SmartLinkApplication.current().showToast(e.getMessage());
                onRollbackCommand(command);
            }
        }
        return false;
    }

    public void setCommandSender(ControllerCommandListener commandSender) {
        this.commandSender = commandSender;
    }

    public void setDeviceObject(DeviceControllerObject deviceObject) {
        if (deviceObject != null) {
            DebugLog.debugPrint(TAG, "setSmartDeviceControllerObject " + deviceObject.getDisplayName());
        } else {
            DebugLog.debugPrint(TAG, "setSmartDeviceControllerObject null");
        }
        // A null argument clears the device together with its state and builder, so the send
        // helpers then receive nulls.
        if (deviceObject == null) {
            this.deviceObject = null;
            controller = null;
            deviceState = null;
        } else if (this.deviceObject == null || this.deviceObject.id != deviceObject.id) {
                this.deviceObject = deviceObject;
        }
        // State and builder are fetched again on every call with a device, even when the same id
        // was passed in.
        if (this.deviceObject != null) {
            controller = ControllerManager.getInstance().getControllerMap(this.deviceObject);
            deviceState = ProtocolFactory.createBuilderFor(this.deviceObject);
        }
        // Before onViewCreated there is no view, and onViewCreated repeats this label and panel
        // refresh itself.
        if (getView() != null) {
            if (this.deviceObject != null) {
                updateDeviceLabel(this.deviceObject);
            } else if (deviceLabel != null) {
                deviceLabel.setText("");
            }
            if (ResponseChecker.isValidResponse(controller) && panelHandler != null) {
                DebugLog.debugPrint(TAG, "setSmartDeviceControllerObject controller.isFullStated, so call updatePanelViews()");
                panelHandler.updateData(controller);
            } else {
                updateViews(controller);
            }
        }
    }

    /**
     * Despite the name, this shows an alert dialog rather than a toast.
     */
    protected void showOfflineToast() {
        DialogHelper.showAlert(getActivity(), getString(R.string.smartlink_control_offline));
    }

    protected void showCommandFailed() {
        SmartLinkApplication.current().showToast(R.string.notify_command_failed);
    }

    /**
     * 发送int类型参数的指令，可以是设置模式，风速等
     * @param intParam
     */
    protected void sendIntCommand(int intParam, boolean sendCommandOnly) {
        // If ProtocolFactory cannot build the command (it returns null), a failure toast is shown
        // only when sendCommandOnly is true; otherwise nothing happens. The sendCommand result is
        // not passed on.
        final CommandList.Command setModeCommand = ProtocolFactory.buildParamCommand(
                controller, deviceObject, deviceState, intParam);
        if (setModeCommand != null) {
            sendCommand(setModeCommand);
        } else if (sendCommandOnly) {
            showCommandFailed();
        }
    }

    /**
     * 发送boolean只有0和1的指令如开关机
     * @param boolParam
     */
    protected void sendBoolCommand(boolean boolParam, boolean sendCommandOnly) {
        // Same null-and-toast pattern as sendIntCommand, using the on/off builder.
        final CommandList.Command sendBoolCommand = ProtocolFactory.buildSystemSwitchCommandFor(
                controller, deviceObject, deviceState, boolParam);
        if (sendBoolCommand != null) {
            sendCommand(sendBoolCommand);
        } else if (sendCommandOnly) {
            showCommandFailed();
        }
    }

    /**
     * 发送设置温度命令
     * @param temp
     */
    protected void sendFloatCommand(float temp, boolean sendCommandOnly) {
        // Same pattern again, using the temperature builder.
        final CommandList.Command setTempCommand = ProtocolFactory.buildSetTempCommand(
                controller, deviceObject, deviceState, temp);
        if (setTempCommand != null) {
            sendCommand(setTempCommand);
        } else if (sendCommandOnly) {
            showCommandFailed();
        }
    }

    /**
     * 发送先设置int类型值，然后再设置float类型值，例如空调控制先设置模式在设置温度
     * @param mode
     * @param temp
     */
    protected void sendIntFloatCommand(int mode, float temp, boolean sendCommandOnly) {
        // A single combined command carries both mode and temperature; a null result is treated as
        // in the other helpers.
        final CommandList.Command setModeAndTempCommand = ProtocolFactory.buildSetTempAndModeCommand(
                controller, deviceObject, deviceState, mode, temp);
        if (setModeAndTempCommand != null) {
            sendCommand(setModeAndTempCommand);
        } else if (sendCommandOnly) {
            showCommandFailed();
        }
    }

    /**
     * Uses the alias if there is one and the name otherwise; it does nothing when the layout has
     * no device_label TextView.
     */
    protected void updateDeviceLabel(DeviceControllerObject multiValue) {
        DebugLog.debugPrint(TAG, "deviceChangeEvent() updateDeviceLabel label " + multiValue.getAliasOrName());
        if (deviceLabel != null) {
            deviceLabel.setText(multiValue.getAliasOrName());
        }

    }

    @Override
    public void onClick(View view) {
        // Only the device label is handled here; subclasses that register this listener on other
        // views need to override onClick.
        if (view.getId() == R.id.device_label) {
            if (!checkPermission(true)) {
                return;
            }
            showRenameDialog(deviceLabel);
        }
    }

    protected void showRenameDialog(final TextView label) {
        if (deviceObject == null) {
            return;
        }
        // The input field starts with the current alias or name, and the request is sent only if
        // the trimmed text is non-empty and differs from it.
        final EditText input = new EditText(getActivity());
        // The label is only clickable once a view exists, but deviceObject can still be null,
        // so no dialog is shown without a device.
        input.setText(deviceObject.getAliasOrName());
        DialogHelper.showInputDialog(getActivity(), null, null, input, getString(android.R.string.ok), getString(android.R.string.cancel), new DialogHelper.DialogCallback() {
            @Override
            public void onPositive(DialogInterface dialog) {
                super.onPositive(dialog);
                final String name = input.getText().toString().trim();
                if (!TextUtils.isEmpty(name) && !name.equals(deviceObject.getAliasOrName())) {
                    try {
                        final JSONObject json = new JSONObject();
                        json.put("deviceinfo_userinfo_id", deviceObject.id);
                        json.put("device_name", name);
                        // The request carries the account's uid and pwd, read once in onCreate.
                        json.put("uid", userInfo.uid);
                        json.put("pwd", userInfo.pwd);
                        GatewayRequestHelper.requestAsync(false, GatewayRequestHelper.buildRequest("xygj.device.eidt.name", json), new RequestHelper.RequestCallback() {

                            @Override
                            public void onComplete(ApiResponse response) {
                                // On success the label is updated and a
                                // model_update_device_controller event is posted; this class's own
                                // deviceChangeEvent subscriber listens for a different id, so it
                                // does not react to this post.
                                if (response.isSuccess()) {
                                    label.setText(name);
                                    DebugLog.debugPrint(TAG, "updateDeviceName deviceChangeEvent notify model_update_device_controller event " + deviceObject.getDisplayName());
                                    DeviceChangeEvent deviceChangeEvent = new DeviceChangeEvent();
                                    deviceChangeEvent.eventId = R.id.model_update_device_controller;
                                    deviceChangeEvent.data = deviceObject;
                                    EventBus.getDefault().post(deviceChangeEvent);
                                } else {
                                    // On failure the gateway's message is shown as an alert.
                                    DialogHelper.showAlert(getActivity(), response.message);
                                }
                            }

                            @Override
                            public void onResult(ApiResponse response) {
                                if (response.isSuccess()) {
                                    try {
                                        // The returned data is parsed into a fresh device object,
                                        // stored in ControllerManager, made this fragment's device
                                        // and saved as the latest used one.
                                        final DeviceControllerObject device = DeviceBase.parseObject(DeviceControllerObject.class, response.data);

                                        ControllerManager.getInstance().addOrUpdateSmartDevice(device);
                                        deviceObject = device;
                                        ControllerManager.getInstance().saveLatestUsedDevice(deviceObject);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // On a parse error the response is marked with code -1 and
                                        // the exception's message instead of throwing.
                                        response.code = -1;
                                        response.message = SmartLinkApplication.current().getExceptionMessage(e);
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * sendModeCommand builds with buildSetIntCommand, whereas sendIntCommand uses
     * buildParamCommand; the two builders are kept apart.
     */
    protected void sendModeCommand(int mode, boolean sendCommandOnly) {
        final CommandList.Command sendIntCommand = ProtocolFactory.buildSetIntCommand(
                controller, deviceObject, deviceState, mode);
        if (sendIntCommand != null) {
            sendCommand(sendIntCommand);
        } else if (sendCommandOnly) {
            showCommandFailed();
        }
    }

    protected void sendStateCommand(int state, boolean sendCommandOnly) {
        // sendStateCommand goes through buildSetModeCommand, with the same null handling as the
        // other helpers.
        final CommandList.Command setModeCommand = ProtocolFactory.buildSetModeCommand(
                controller, deviceObject, deviceState, state);
        if (setModeCommand != null) {
            sendCommand(setModeCommand);
        } else if (sendCommandOnly) {
            showCommandFailed();
        }
    }

    @Override
    public void updateFromDevice(DeviceState controller) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controllerResultReceiveEvent(ControllerResultEvent controllerResultEvent) {
        // A retryDelay of -1 marks success. For example, a set command with retryDelay -1 shows a
        // toast unless it is silent and goes to panelHandler.handleMessage; a set command with
        // retryDelay 3 shows a long toast about the controller role; any other value shows an
        // alert with the decoded error.
        if (matchesDevice(controllerResultEvent) && isAdded()) {
            DebugLog.debugPrint(TAG, "controllerResultReceiveEvent 收到新数据事件 " + controllerResultEvent.command.tag);
            if (controllerResultEvent.command.isSetCommand) {
                //如果是设置指令， 并且失败的时候提示错误
                if (controllerResultEvent.command.retryDelay == -1) {
                    //设置指令成功，立即更新界面
                    if (!controllerResultEvent.command.silent) {
                        SmartLinkApplication.current().showToast(R.string.msg_op_successed);
                    }
                    DebugLog.debugPrint(TAG, "controllerResultReceiveEvent panelHandler.handlerMessage() panelHandler=" + panelHandler);
                    if (panelHandler != null) {
                        panelHandler.handleMessage(controllerResultEvent);
                    }
                } else {
                    // Set failures from host-link and timer-event commands are skipped entirely,
                    // with no message and no rollback.
                    if (controllerResultEvent.command.iconResId != R.id.command_type_device_host_link
                            && controllerResultEvent.command.iconResId != R.id.command_type_ac_timer_event) {
                        DebugLog.logError(TAG, "controllerResultReceiveEvent 设置失败");
                        // Errors are shown and rolled back only while the fragment is resumed and
                        // its view is visible; a failure that arrives in the background leaves the
                        // UI unchanged.
                        if (this.isResumed() && getView().getVisibility() == View.VISIBLE) {
                            // Infrared and RF433 failures are only logged, but they are still
                            // rolled back below.
                            if (controllerResultEvent.command.iconResId == R.id.command_type_ir_or_rf433_to_center) {
                                DebugLog.logError(TAG, "controllerResultReceiveEvent command_type_ir_or_rf433_to_center 设置失败");
                            } else {
                                if (!controllerResultEvent.command.silent) {
                                    if (controllerResultEvent.command.retryDelay == 3) {
                                        SmartLinkApplication.current().showLongToast(getString(R.string.smartlink_can_not_send_command_as_controller_role));
                                    } else {
                                        DialogHelper.showAlert(getActivity(), CommandList.Command.errorMessage(getContext(), controllerResultEvent.command.retryDelay));
                                    }
                                }
                            }
                            onRollbackCommand(controllerResultEvent.command);
                        }
                    }
                }
            } else {
                //如果是查询指令并且失败了，就不用下面处理了
                if (controllerResultEvent.command.retryDelay != -1) {
                    DebugLog.logError(TAG, "controllerResultReceiveEvent 查询失败" + ", errorType=" + CommandList.Command.errorMessage(getContext(), controllerResultEvent.command.retryDelay));
                    onQueryFailed(controllerResultEvent.command);
                } else {
                    //如果是查询全状态指令的话，更新全状态区域
                    if (controllerResultEvent.command.commandId == R.id.command_query_auto) {
                        if (ResponseChecker.isValidResponse(controllerResultEvent.response)) {
                            DebugLog.debugPrint(TAG, "controllerResultReceiveEvent 返回全状态 updateOtherPanelViews " + controllerResultEvent.command.tag);
                            controller = controllerResultEvent.response;
                            notifyPanelHandler(controller);
                        }
                        return;
                    }
                }
                // Reached for successful queries other than command_query_auto, which the panel
                // handler processes.
                if (controllerResultEvent.command.retryDelay == -1) {
                    //如果对于查询指令的话，，更新panelHandler
                    DebugLog.debugPrint(TAG, "controllerResultReceiveEvent panelHandler.handlerMessage() panelHandler=" + panelHandler);
                    if (panelHandler != null) {
                        panelHandler.handleMessage(controllerResultEvent);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceChangeEvent(DeviceChangeEvent deviceChangeEvent) {
        // Only rename notifications for the same device id update the label; data is cast without
        // a type check.
        if (deviceChangeEvent.eventId == R.id.model_update_device_controller_name) {
            DeviceControllerObject multiValue = (DeviceControllerObject) deviceChangeEvent.data;
            if (deviceObject != null && multiValue.id == deviceObject.id) {
                DebugLog.debugPrint(TAG, "deviceChangeEvent() model_update_device_controller " + multiValue.getDisplayName());
                updateDeviceLabel(multiValue);
            }
        }
    }

    @Override
    public void handleCommand(CommandList.Command command, DeviceState deviceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Registered before setDeviceObject so that no result events for this device are missed;
        // this is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        userInfo = AccountManager.getInstance().getAccount();
        if (getArguments() != null) {
            // An id of -1 means the argument is missing, and the JSON copy is then parsed instead;
            // with neither, no device is bound.
            long sid = getArguments().getLong("Intents:extra_SID", -1);
            String json_query = getArguments().getString("Intents:extra_json_query", "");
            DebugLog.debugPrint(TAG, "onCreate sid=" + sid);
            if (sid != -1) {
                setDeviceObject(ControllerManager.getInstance().findSmartDeviceControllerObject(sid));
            } else if (!TextUtils.isEmpty(json_query)) {
                DeviceControllerObject deviceObject = new DeviceControllerObject();
                deviceObject.parseJson(json_query);
                setDeviceObject(deviceObject);
            }
        }
        panelHandler = createPanelHandler2();
        DebugLog.debugPrint(TAG, "onCreate createPanelHandler=" + panelHandler);
    }

    protected abstract PanelHandler2 createPanelHandler2();

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // The click listener is attached only when device_label is a TextView, so renaming is
        // unavailable otherwise.
        View nameLayout = view.findViewById(R.id.device_label);
        if (nameLayout != null && nameLayout instanceof TextView) {
            deviceLabel = (TextView) nameLayout;
            deviceLabel.setOnClickListener(this);
        }
        if (deviceObject != null) {
            updateDeviceLabel(deviceObject);
        } else if (deviceLabel != null) {
            deviceLabel.setText("");
        }
        // Subclass views are created before the panel update below, so updateData or updateViews
        // can fill them.
        initSubViews(rootView);
        initWeatherViews(rootView);
        // Same decision as in setDeviceObject: a valid state goes to the panel handler, anything
        // else goes to updateViews.
        if (ResponseChecker.isValidResponse(controller) && panelHandler != null) {
            DebugLog.debugPrint(TAG, "onViewCreated controller.isFullStated(), so call updatePanelViews()");
            panelHandler.updateData(controller);
        } else {
            DebugLog.debugPrint(TAG, "onViewCreated updateUnknownViews");
            updateViews(controller);
        }

        if (weatherLayout != null) {
            // The current cache is parsed and fed through the same handler that EventBus calls, so
            // the first weather display matches later updates.
            WeatherEvent weatherEvent = new WeatherEvent();
            weatherEvent.session = WeatherCache.getManager().getCurrentCache();
            weatherEvent.session.parseCache();
            updateWeatherView(weatherEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWeatherView(WeatherEvent event) {
        // An invalid or missing cache hides the layout; text fields read missing keys as empty
        // strings.
        if (weatherLayout != null && event.session != null && event.session.isCacheValid()) {
            JSONObject now = event.session.getSection("now");
            if (now == null) {
                weatherLayout.setVisibility(View.INVISIBLE);
            } else {
                weatherLayout.setVisibility(View.VISIBLE);
                if (weatherIcon != null) {
                    weatherIcon.loadImage(now.optString("weather_pic", ""), null);
                }
                if (temperatureText != null) {
                    temperatureText.setText(now.optString("temperature", ""));
                }
                JSONObject aqiDetail = now.optJSONObject("aqiDetail");
                // Quality, area and PM2.5 values come only from the nested aqiDetail object;
                // without it, those views keep their previous text.
                if (aqiDetail != null) {
                    if (qualityText != null) {
                        qualityText.setText(aqiDetail.optString("quality", ""));
                    }
                    if (areaText != null) {
                        areaText.setText(aqiDetail.optString("area", ""));
                    }
                    if (pm25Text != null) {
                        pm25Text.setText(aqiDetail.optString("pm2_5", ""));
                    }
                }
            }
        } else if (weatherLayout != null) {
            weatherLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected boolean checkDeviceOnline(boolean showAlertDialogWhenOffline) {
        // Returns true when the device object reports itself expired, after an optional alert;
        // otherwise it returns false.
        if (deviceObject.isExpired()) {
            if (showAlertDialogWhenOffline) {
                DialogHelper.showAlert(getContext(), getString(R.string.panel_container_text_1));
            }
            return true;
        }
        return false;
    }
}
