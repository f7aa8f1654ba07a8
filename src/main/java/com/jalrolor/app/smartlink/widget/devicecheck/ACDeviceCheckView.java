/*
 * Device-check row for a heat-recovery air-conditioner unit. It installs a
 * HeatRecoveryPanelHandler and uses it to step the wind speed down or up from the fan buttons.
 * Each new value goes out through sendBrightnessCommand and the inherited sendCommand. The extra
 * line shows the handler's raw work mode and the leave-water temperature, and is rebuilt whenever
 * the handler reports a new mode or hot temperature. Device status updates only pass the
 * evaporator inlet temperature to setSensorTemp.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.device.command.CommandList.Command;
import app.common.toast.SmartLinkApplication;
import app.controller.CommandException;
import app.heatpump.DeviceState;
import app.heatpump.HvacUnitStatus;
import app.ac.panel.HeatRecoveryPanelHandler;
import app.ac.panel.PanelHandler;
import app.ac.panel.HeatRecoveryView;
import app.ac.panel.PanelHandler2;
import app.device.command2.TempCommandBuilder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalrolor.app.smartlink.R;

public class ACDeviceCheckView extends ACHostDeviceView implements HeatRecoveryView {

    public ACDeviceCheckView(Context context) {
        this(context, null);
    }

    /**
     * Vibrates for 300 ms before building anything, so the feedback happens even when no command
     * results. The builder is cast to TempCommandBuilder and given the command id as the index
     * plus the target value. Returns false in two cases: the build yields null, which shows a
     * fixed not-supported toast only when networkSpecified is true; or sending throws
     * CommandException, which shows the default failure toast.
     */
    public boolean sendBrightnessCommand(int brightness, float value, boolean networkSpecified) {
        vibrate(300);
        Command command = ((TempCommandBuilder)commandBuilder).buildBrightnessCommandWithIndex(deviceState, brightness, value);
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

    @Override
    public void onClick(View view) {
        // The cast assumes createHandler's HeatRecoveryPanelHandler is the one returned here.
        PanelHandler panelHandler = (HeatRecoveryPanelHandler) getACHostPanelHandler();
        switch (view.getId()) {
            case R.id.fan_minus: {
                // Both guards must pass: a fresh device state (otherwise the not-connected dialog
                // is shown) and an unexpired controller. Only then does the handler decide whether
                // a lower step exists.
                if (ensureDeviceReady(true) && isNotExpired(R.id.command_ac_wind_speed_control)) {
                    if (panelHandler.canDecrease(R.id.command_ac_wind_speed_control)) {
                        sendBrightnessCommand(R.id.command_ac_wind_speed_control, panelHandler.getPreviousValue(R.id.command_ac_wind_speed_control), true);
                    }
                }
                break;
            }
            case R.id.fan_plus: {
                // Same guards as the minus button; the handler's next value is sent only when it
                // allows an increase.
                if (ensureDeviceReady(true) && isNotExpired(R.id.command_ac_wind_speed_control)) {
                    if (panelHandler.canIncrease(R.id.command_ac_wind_speed_control)) {
                        sendBrightnessCommand(R.id.command_ac_wind_speed_control, panelHandler.getNextValue(R.id.command_ac_wind_speed_control), true);
                    }
                }
                break;
            }
            default: {
                super.onClick(view);
            }
        }
    }

    public ACDeviceCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateStatusText() {
        // With no state, setTextOrDash turns the empty string into "--".
        if (deviceState == null) {
            setTextOrDash(extraView, "");
        } else {
            PanelHandler panelHandler = (HeatRecoveryPanelHandler) getACHostPanelHandler();
            // A non-null deviceState is cast to HvacUnitStatus, so this view expects that state
            // type.
            HvacUnitStatus hvacUnitStatus = (HvacUnitStatus) deviceState;
            StringBuilder builder = new StringBuilder();
            // A rawWorkMode of -1 leaves out the mode label, so the text then starts with " | "
            // followed by the temperature part.
            if (panelHandler.rawWorkMode != -1) {
                String status = getResString(HvacUnitStatus.getModeTextRes(panelHandler.rawWorkMode));
                builder.append(status);
            }
            builder.append(" | ").append(getContext().getString(R.string.panel_display_temp_text_with_value_after, DeviceState.formatTemperature(hvacUnitStatus.getLeaveWaterTemp())));
            extraView.setText(builder.toString());
        }
    }

    /**
     * The mode and hot-temperature callbacks both ignore their argument and rebuild the whole text
     * from the handler's raw mode and the current deviceState.
     */
    @Override
    public void setWorkMode(int mode) {
        updateStatusText();
    }

    @Override
    public void setHotTemp(float hotTemp) {
        updateStatusText();
    }

    @Override
    public void setHotButtons(boolean enableMinus, boolean enablePlus) {

    }

    @Override
    public void setRecoveryButtons(boolean enableMinus, boolean enablePlus) {

    }

    /**
     * Called from the superclass constructor after the layout is inflated and the views are bound.
     */
    @Override
    protected PanelHandler2 createHandler() {
        return new HeatRecoveryPanelHandler(this);
    }

    @Override
    public void setRecoveryTemp(float recoveryTemp) {

    }

    @Override
    public void updateDeviceStatus(boolean isOnline, DeviceState deviceState) {
        // Other state types are ignored here.
        if (deviceState instanceof HvacUnitStatus) {
            HvacUnitStatus hvacUnitStatus = (HvacUnitStatus) deviceState;
            setSensorTemp(hvacUnitStatus.evaporatorInTemp);
        }
    }
}
