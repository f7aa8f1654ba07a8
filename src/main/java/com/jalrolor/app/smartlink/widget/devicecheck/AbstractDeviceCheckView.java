/*
 * Base row view for a device status check list. It inflates a subclass layout, binds the common
 * name, status, extra and icon views, and then creates a PanelHandler2 that it keeps for its
 * lifetime. It holds the controller object, the command builder derived from it and the latest
 * DeviceState; results arrive through setControllerResultReceiveEvent and setControllerResult.
 * updatePanel either forwards fresh state to the handler or falls back to updateUnknownViews.
 * Commands leave through sendCommand to the listener given by setOnSendCommand, and the status
 * line is rebuilt from the checking flag, the error code and the age of the state.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.device.command.CommandList;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.common.toast.SmartLinkApplication;
import app.controller.CommandException;
import dialog.DialogHelper;
import event.ControllerResultEvent;
import app.heatpump.DeviceState;
import listener.ControllerCommandListener;
import app.command.ControllerManager;
import app.ac.panel.BaseView;
import app.ac.panel.PanelHandler2;
import app.device.command2.BaseCommandBuilder;
import app.device.command2.ProtocolFactory;
import app.util.BeepVibrator;
import app.util.DebugLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import java.util.Date;

public abstract class AbstractDeviceCheckView extends LinearLayout implements View.OnClickListener, BaseView {
    private static final String TAG = "AbstractDeviceCheckView";
    protected TextView nameView;
    protected TextView statusView;
    protected TextView extraView;
    protected View arrowView;
    protected CachedAspectRatioImageView iconView;
    protected PanelHandler2 panelHandler;
    protected DeviceState deviceState;
    protected DeviceControllerObject controllerObject;
    public View.OnClickListener clickListener;
    protected BaseCommandBuilder commandBuilder;
    /**
     * Starts at 0, and setConnectedStatus only notifies when the value differs, so a first call
     * with 0 does nothing.
     */
    protected int connectedStatus = 0;
    protected BeepVibrator beepVibrator = BeepVibrator.getInstance();
    protected SharedPreferences preferences;
    /**
     * Stays -1 until setErrorCode is called. getErrorMsg maps it through Command.errorMessage, and
     * updateStatusView lets any non-empty message take priority over the state text.
     */
    public int errorCode = -1;
    private int windowVisibility = View.GONE;

    @Override
    public void updateFromDevice(DeviceState deviceState) {
    }

    protected ControllerCommandListener commandListener;

    /**
     * Static, so one lock is shared by every instance of every subclass; setErrorCode holds it
     * while redrawing the status line.
     */
    private static final Object lock = new Object();

    @Override
    public void setPowerSwitch(boolean isOn) {

    }


    /**
     * Subclasses override this to supply their own handler. The constructor calls it last, after
     * bindViews.
     */
    protected PanelHandler2 createHandler() {
        return new PanelHandler2(this);
    }


    public AbstractDeviceCheckView(Context context) {
        this(context, null);
    }

    /**
     * Only positive ids are looked up. An id of 0 or below gives "", which lets callers append an
     * optional suffix without a check.
     */
    public String getResString(int formatResId) {
        if (formatResId > 0) {
            return getContext().getString(formatResId);
        }
        return "";
    }


    @Override
    public void handleCommand(Command command, DeviceState deviceState) {
    }

    /**
     * False for a null state as well as a stale one.
     */
    public boolean hasFreshState(){
        return deviceState != null && deviceState.isFresh();
    }

    /**
     * Serves as the first guard on user-triggered commands. With showTip set, it shows the
     * not-connected dialog before returning false.
     */
    public boolean ensureDeviceReady(boolean showTip) {
        if (hasFreshState()) {
            return true;
        }
        if (showTip) {
            showNotConnectedDialog(getContext());
        }
        return false;
    }

    public String getErrorMsg() {
        return Command.errorMessage(getContext(), errorCode);
    }

    public DeviceControllerObject getSmartDeviceControllerObject() {
        return controllerObject;
    }


    /**
     * Dereferences controllerObject, so setSmartDeviceControllerObject must have set it before any
     * command click.
     */
    public boolean isNotExpired(int cmdId) {
        if (!controllerObject.isExpired()) {
            return true;
        }
        return false;
    }


    /**
     * Returns false without sending when there is no handler or no command listener. Otherwise the
     * command is first stamped with values from controllerObject, and then the listener's result
     * is returned. A CommandException is not caught here; sendSwitchCommand and
     * ACDeviceCheckView.sendBrightnessCommand turn it into the default failure toast.
     */
    public boolean sendCommand(Command command) throws CommandException {
        if (panelHandler == null) {
            DebugLog.logMessage(TAG, "sendCommand panelHandler == null");
            return false;
        }

        if (commandListener != null) {
            CommandList.setCommandValue(command, controllerObject);
            return commandListener.sendCommand(command);
        } else {
            DebugLog.logError(TAG, "send onSendCommand == null");
        }
        return false;
    }

    /**
     * A null view is skipped. Null or empty text becomes "--"; for example, "" shows "--" while
     * "0" shows "0".
     */
    public void setTextOrDash(TextView textView, String text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                text = "--";
            }
            textView.setText(text);
        }
    }

    public void showNotConnectedDialog(Context context) {
        DialogHelper.showMessage(context, context.getString(R.string.dailog_ac_device_not_connected));
    }

    protected void showDefaultToast() {
        SmartLinkApplication.current().showToast(R.string.toast_command_failed);
    }

    /**
     * Subclasses handle their own button ids and call this for the rest, so the proxy from
     * setOnClickListenerProxy receives the view that was actually clicked.
     */
    @Override
    public void onClick(View view) {
        DebugLog.debugPrint(TAG, "OnClick");
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisibility = visibility;
    }

    protected abstract int getLayout();

    protected abstract void bindViews();

    /**
     * The order of steps matters. The layout from getLayout is inflated before any lookup, the
     * common views are found and blanked, bindViews binds the subclass views, and createHandler
     * runs last so the handler sees a fully bound view. getLayout and bindViews run inside this
     * super constructor, before subclass field initializers. Any field they assign must therefore
     * have no initializer, or that initializer would overwrite the value afterwards.
     */
    public AbstractDeviceCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        LayoutInflater.from(context).inflate(getLayout(), this, true);

        // Each common view is optional; a layout that lacks an id leaves the matching field null.
        View view = findViewById(R.id.device_name);
        if (view != null) {
            nameView = (TextView) view;
            nameView.setText("");
        }

        view = findViewById(R.id.switch_status);
        if (view != null) {
            statusView = (TextView) view;
            statusView.setText("");
        }

        view = findViewById(R.id.extra_info);
        if (view != null) {
            extraView = (TextView) view;
            extraView.setText("");
        }

        view = findViewById(R.id.device_image);
        if (view != null) {
            iconView = (CachedAspectRatioImageView) view;
        }

        bindViews();

        panelHandler = createHandler();
    }

    /**
     * ProtocolFactory chooses the switch command from the current state, controller and builder. A
     * null result means no command exists for this protocol, and the not-supported toast is shown
     * only when networkSpecified is true.
     */
    protected boolean sendSwitchCommand(boolean turnOn, boolean networkSpecified) {
        Command command = ProtocolFactory.buildSystemSwitchCommandFor(deviceState, controllerObject, commandBuilder, turnOn);
        if (command != null) {
            try {
                return sendCommand(command);
            } catch (CommandException e) {
                e.printStackTrace();
                showDefaultToast();
            }
        } else if (networkSpecified) {
            SmartLinkApplication.current().showToastText("协议实现暂不支持该操作");
        }
        return false;
    }

    /**
     * Picks one message in priority order: checking in progress, then any non-empty error message,
     * then network-exception when the state is missing or stale, then the age of a fresh state. A
     * fresh state whose lastUpdateTime is -1 leaves the previous text in place.
     */
    public void updateStatusView(DeviceState deviceState) {
        if (statusView == null) {
            return;
        }
        statusView.setVisibility(View.VISIBLE);
        if (checking) {
            statusView.setText(R.string.port_checking);
            return;
        }
        String errorMsg = getErrorMsg();
        if (!TextUtils.isEmpty(errorMsg)) {
            statusView.setText(errorMsg);
        } else if (deviceState == null || !deviceState.isFresh()) {
            statusView.setText(R.string.dialog_title_network_exception);
            statusView.setVisibility(View.VISIBLE);
        } else if (deviceState.lastUpdateTime != -1) {
            // minutes since the last update
            long duration = new Date().getTime() - deviceState.lastUpdateTime;
            // Integer division truncates; for example, 150000 ms shows "2".
            statusView.setText(getContext().getString(R.string.ac_panel_status_ok_update_info, String.valueOf((int) (duration / 60000))));
        }
    }

    /**
     * Subclasses extend this to dash out their own fields after the status line is redrawn.
     */
    protected void updateUnknownViews() {
        updateStatusView(deviceState);
    }

    /**
     * Vibration stays on unless the key_vibrate_enable preference is set to false; a missing key
     * counts as true.
     */
    protected void vibrate(long milliseconds) {
        if (preferences.getBoolean("key_vibrate_enable", true)) {
            beepVibrator.vibrate(milliseconds);
        }
    }
    protected void onConnectedStatusChanged(int connectedStatus) {

    }

    protected boolean checking = false;

    /**
     * Redraws right away, so the checking text appears or clears without waiting for new state.
     */
    public void setChecking(boolean checking) {
        DebugLog.debugPrint(TAG, "setChecking " + checking);
        this.checking = checking;
        updateStatusView(deviceState);
    }

    public void setConnectedStatus(int status) {
        if (connectedStatus != status) {
            connectedStatus = status;
            onConnectedStatusChanged(status);
        }
    }

    /**
     * Hands the state to the handler only; the held deviceState and the status line stay as they
     * were.
     */
    public void setControllerResult(DeviceState deviceState) {
        if (panelHandler == null) {
            DebugLog.logMessage(TAG, "setControllerResultReceiveEvent panelHandler == null");
            return;
        }
        panelHandler.updateData(deviceState);
    }

    /**
     * Events are dropped unless their sid matches the bound controller. Only the device check's
     * full-state query replaces the held deviceState; every accepted event still goes to the handler.
     */
    public void setControllerResultReceiveEvent(ControllerResultEvent event) {
        if (panelHandler == null) {
            DebugLog.logMessage(TAG, "setControllerResultReceiveEvent panelHandler == null");
            return;
        }
        Command command = event.command;
        if (controllerObject == null) {
            DebugLog.logMessage(TAG, "setControllerResultReceiveEvent commandObject.sid=" + command.sid + ", smartDeviceControllerObject==null, ignore");
            return;
        } else if (command.sid != controllerObject.id) {
            DebugLog.logMessage(TAG, "setControllerResultReceiveEvent commandObject.sid=" + command.sid + ", 期待 " + controllerObject.id);
            return;
        }
        // After the replacement, the status line is redrawn at once, so its freshness and age
        // follow the new state.
        if (command.commandId == R.id.command_query_auto) {
            deviceState = event.response;
            updateStatusView(deviceState);
        }
        panelHandler.handleMessage(event);
    }

    public void setDeviceName(String deviceName) {
        if (nameView != null) {
            nameView.setText(deviceName);
        }
    }

    /**
     * The code is stored before the lock is taken; only the redraw runs under it.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        synchronized (lock) {
            updateStatusView(deviceState);
        }
    }

    public void setOnClickListenerProxy(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnSendCommand(ControllerCommandListener listener) {
        commandListener = listener;
    }

    /**
     * A non-null controller brings its own command builder, the cached state from
     * ControllerManager and its display name. The icon loads only for a non-empty deviceIcon
     * starting with "http", which also matches "https". A null controller clears the state, the
     * name and the image.
     */
    public void setSmartDeviceControllerObject(DeviceControllerObject controlDevice) {
        controllerObject = controlDevice;
        if (controlDevice != null) {
            commandBuilder = ProtocolFactory.createBuilderFor(controlDevice);
            deviceState = ControllerManager.getInstance().getControllerMap(controlDevice);
            setDeviceName(controlDevice.getDisplayName());
            if (iconView != null && !TextUtils.isEmpty(controlDevice.deviceIcon) && controlDevice.deviceIcon.startsWith("http")) {
                iconView.loadImage(controlDevice.deviceIcon);
            }
        } else {
            deviceState = null;
            setDeviceName("");
            if (iconView != null) {
                iconView.setImageDrawable(null);
            }
        }
    }

    /**
     * Shows the mac address, or "" when there is no controller or no mac.
     */
    public void setMacText(TextView textView) {
        if (textView == null) {
            return;
        }
        if (controllerObject != null && !TextUtils.isEmpty(controllerObject.mac)) {
            textView.setText(controllerObject.mac);
        } else {
            textView.setText("");
        }
    }

    /**
     * The formatted getModbusAddressText is shown only when the raw modbusAddress is non-empty;
     * otherwise "" is shown.
     */
    public void setModbusAddressText(TextView textView) {
        if (textView == null) {
            return;
        }
        if (controllerObject != null && !TextUtils.isEmpty(controllerObject.modbusAddress)) {
            textView.setText(controllerObject.getModbusAddressText());
        } else {
            textView.setText("");
        }
    }

    /**
     * A fresh state redraws the status line and goes to the handler's updateData; updateFromDevice
     * is called directly only when there is no handler. A missing or stale state goes to
     * updateUnknownViews, which subclasses extend to show dashes.
     */
    public void updatePanel() {
        if (hasFreshState()) {
            updateStatusView(deviceState);

            if (panelHandler != null) {
                DebugLog.debugPrint(TAG, "updatePanel() panelHandler.updatePanelViews(controller)");
                panelHandler.updateData(deviceState);
            } else {
                updateFromDevice(deviceState);
                DebugLog.logError(TAG, "updatePanel panelHandler = null, this.updateOtherPanelViews()");
            }
        } else {
            DebugLog.debugPrint(TAG, "updatePanel() updateUnknownViews");
            updateUnknownViews();
        }
    }


}
