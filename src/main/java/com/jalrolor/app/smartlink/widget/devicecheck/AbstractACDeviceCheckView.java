/*
 * Base for AC device-check panels, acting as the ControlView that a panel handler reports to. The
 * handler's values arrive through setValueState, refreshValueView and the mode and fan callbacks,
 * and become digit images, button states and a status line. Power and temperature clicks must pass
 * ensureDeviceReady and then isNotExpired before a command is sent; any other click goes to the
 * parent onClick. Subclasses supply the layout, bind the fields in bindViews and may replace the
 * handler through createHandler.
 */
package com.jalrolor.app.smartlink.widget.devicecheck;

import app.device.command.CommandList.Command;
import app.device.command2.ProtocolFactory;

import app.ac.panel.ControlView;
import app.ac.panel.InternalUnitPanelHandler;
import app.ac.panel.PanelHandler;
import app.ac.panel.PanelHandler.PanelValue;
import app.ac.panel.PanelHandler2;
import app.common.toast.SmartLinkApplication;
import app.controller.CommandException;
import app.heatpump.ControllerHelper;
import app.heatpump.HeatPumpBase;
import app.heatpump.ResourceMapper;
import app.util.DebugLog;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

public abstract class AbstractACDeviceCheckView extends AbstractDeviceCheckView implements ControlView {
	/**
	 * Digit images for the set temperature; subclasses fill them in bindViews, and any left null
	 * are passed to updateDigitIcons as null.
	 */
	protected ImageView tempLevelImage1;
	protected ImageView tempLevelImage2;
	protected ImageView tempLevelImage3;

	/**
	 * setRoomTemp uses these digit images for ambient temperature.
	 */
	protected ImageView fanLevelImage1;
	protected ImageView fanLevelImage2;
	protected ImageView fanLevelImage3;

	protected ImageView tempUpButton;
	protected ImageView tempDownButton;
	protected ImageView powerButton;
	protected TextView infoText;


	public AbstractACDeviceCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PanelHandler2 createHandler() {
		// Default handler; subclasses override this for other unit types.
		return new InternalUnitPanelHandler(this);
	}

	public PanelHandler getACPanelHandler() {
		// The cast assumes panelHandler is a PanelHandler, and it returns null until panelHandler
		// has been set.
		return (PanelHandler) panelHandler;
	}

	public float getSetTemp() {
		// Reads the target value straight from the handler, so it needs a handler to be present.
		return getACPanelHandler().getTargetValue(R.id.command_set_temp);
	}

	@Override
	public void setModeIndex(int modeIndex) {
		// Both mode and fan changes only rebuild the status line from the handler's current
		// indexes.
		updateStatusText();
	}

	@Override
	public void setFanSpeed(int fanSpeed) {
		updateStatusText();
	}

	/**
	 * A null command means no command exists for this temperature. With force set, the user is
	 * told through handleNoCommand. A failed send is logged, told by the default toast and returns
	 * false.
	 */
	public boolean sendSetTemp(float temp, boolean force) {
		// Built from the device state, controller object and command builder; null means no
		// command exists for this temperature.
		Command command = ProtocolFactory.buildSetTempCommand(deviceState, controllerObject, commandBuilder, temp);
		if (command != null) {
			try {
				// The result of sendCommand is returned unchanged; only a CommandException leads
				// to the false at the end.
				return sendCommand(command);
			} catch (CommandException e) {

				e.printStackTrace();
				showDefaultToast();
			}
		} else {
			// Without force, a missing command is silent.
			if (force) {
				showDefaultToast();
			}
		}
		return false;
	}

	@Override
	public void setTextResources(int fanRes, int modeRes) {

	}

	@Override
	public void setFanLevel(int fanLevel, int max) {

	}

	@Override
	public void setStatusValue(int value) {

	}

	@Override
	public void setPowerSwitch(boolean powerOn) {

	}

	public void setTemperatureProgress(float value) {
		ControllerHelper.updateDigitIcons(tempLevelImage1, tempLevelImage2, tempLevelImage3, value);
	}

	@Override
	public void setRoomTemp(float ambientTemperature) {
		ControllerHelper.updateDigitIcons(fanLevelImage1, fanLevelImage2, fanLevelImage3, ambientTemperature);
	}

	@Override
	public void setOperatingMode(int mode) {
		// current we do nothing with it
	}

	@Override
	public void setPanelEnabled(boolean flag, boolean resetValueOnDisable) {
	}

	@Override
	public void setButtonStates(boolean disableAC, boolean disableFH) {

	}

	@Override
	protected void bindViews() {

	}

	protected void updateStatusText() {
		PanelHandler handler = getACPanelHandler();
		if (handler != null) {
			StringBuilder sbOprationInfo = new StringBuilder();
			// Heat-pump devices supply their own names; an empty name falls back to the resource
			// string for the same index.
			if(deviceState instanceof HeatPumpBase){

				HeatPumpBase tc = (HeatPumpBase)deviceState;
				// Example: fanSpeedIndex 2 with workModeIndex -1 gives the fan name followed by "
				// | " with nothing after it.
				if(handler.fanSpeedIndex != -1){
					String modeName = tc.getModeNameFor(handler.fanSpeedIndex);
					sbOprationInfo.append(TextUtils.isEmpty(modeName) ? getResString(ResourceMapper.getTextResId(handler.fanSpeedIndex)) : modeName);
					sbOprationInfo.append(" | ");
				}
				if(handler.workModeIndex != -1 && handler.workModeIndex != -1){
					String workModeName = tc.getModeLabel(handler.workModeIndex);
					sbOprationInfo.append(TextUtils.isEmpty(workModeName) ? getResString(ResourceMapper.mapFaultTextId(handler.workModeIndex)) : workModeName);
				}
			} else {
				if(handler.fanSpeedIndex != -1){
					sbOprationInfo.append(getResString(ResourceMapper.getTextResId(handler.fanSpeedIndex))).append(" | ");
				}
				if(handler.workModeIndex != -1 && handler.workModeIndex != -1){
					sbOprationInfo.append(getResString(ResourceMapper.mapFaultTextId(handler.workModeIndex)));
				}
			}
			infoText.setText(sbOprationInfo.toString());
		} else {
			// Without a handler, the info line is cleared.
			infoText.setText("");
		}
	}

	@Override
	protected void updateUnknownViews() {
		// The parent resets first; the setPowerSwitch(false) that follows does nothing in this
		// class and has a visible effect only in subclasses that override it, such as
		// ACPanelDeviceView.
		super.updateUnknownViews();
		// turn off power by default
		setPowerSwitch(false);
	}

	@Override
	public void setValueState(PanelValue panelValue) {

		// Only the set-temperature key is handled; values for other keys are ignored.
		if (panelValue.key == R.id.command_set_temp) {
			DebugLog.debugPrint("AbstractACDeviceCheckView", "updateSetTempObject command_set_temp " + panelValue.value);
			setTemperatureProgress(panelValue.value);
		}
	}

	@Override
	public void refreshValueView(PanelValue panelValue) {
		if (panelValue.key == R.id.command_set_temp) {
			DebugLog.debugPrint("AbstractACDeviceCheckView", "enableOrDisableSetTempObjectView command_set_temp");
			// The down button follows canIncrease and the up button follows canDecrease, matching
			// onClick, where down sends getNextValue and up sends getPreviousValue; change both
			// places together.
			if (tempDownButton != null) {
				tempDownButton.setEnabled(panelValue.canIncrease());
				// A LevelListDrawable switches between level 1 (enabled) and level 0; any other
				// drawable is replaced by a selector or a disabled image.
				if (tempDownButton.getDrawable() instanceof LevelListDrawable) {
					((LevelListDrawable)tempDownButton.getDrawable()).setLevel(panelValue.canIncrease() ? 1 : 0);
				} else {
					tempDownButton.setImageResource(panelValue.canIncrease() ? R.drawable.ct_level_down_selector : R.drawable.ct_level_down_disable);
				}
			}
			if (tempUpButton != null) {
				tempUpButton.setEnabled(panelValue.canDecrease());
				if (tempUpButton.getDrawable() instanceof LevelListDrawable) {
					((LevelListDrawable)tempUpButton.getDrawable()).setLevel(panelValue.canDecrease() ? 1 : 0);
				} else {
					tempUpButton.setImageResource(panelValue.canDecrease() ? R.drawable.ct_level_up_selector : R.drawable.ct_level_up_disable);
				}
			}
		}
	}

	/**
	 * Parent rejections win. For protocol 32, temperature changes are refused while the
	 * handler reports power on, and a toast is shown.
	 */
	@Override
	public boolean isNotExpired(int id) {
		if (!super.isNotExpired(id)) {
			return false;
		}
		switch (id) {
			case R.id.command_set_temp:
			case R.id.command_temp_up:
			case R.id.command_temp_down:
				// The protocol 32 check runs only after the parent accepts; ids outside these
				// three return true.
				if (controllerObject.protocol == 32) {
					if (getACPanelHandler().isPowerOn) {
						SmartLinkApplication.current().showToast(R.string.only_control_device_when_minor_unit_power_on);
						return false;
					}
				}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		DebugLog.debugPrint("AbstractACDeviceCheckView", "OnClick");
		PanelHandler handler = getACPanelHandler();
		switch (v.getId()) {
			
			case R.id.imageViewPower :
			case R.id.linearLayoutPower: {
				// ensureDeviceReady runs first, so the toast or dialog from isNotExpired appears
				// only for a device that is ready.
				if (ensureDeviceReady(true)) {
					if (!isNotExpired(R.id.command_power)) {
						return;
					}
					// Toggles based on the power state the handler last reported.
					sendSwitchCommand(!handler.isPowerOn, true);
				}
				break;
			}
			case R.id.imageViewTempUp : {
				if (ensureDeviceReady(true)) {
					if (!isNotExpired(R.id.command_set_temp)) {
						return;
					}
					// The bound is checked before sending; at the limit the tap does nothing.
					if (handler.canDecrease(R.id.command_set_temp)){
						sendSetTemp(handler.getPreviousValue(R.id.command_set_temp), true);
					}
				}	
				break;
			}
			case R.id.imageViewTempDown : {
				if (ensureDeviceReady(true)) {
					if (!isNotExpired(R.id.command_set_temp)) {
						return;
					}
					if (handler.canIncrease(R.id.command_set_temp)){
						sendSetTemp(handler.getNextValue(R.id.command_set_temp), true);
					}
				}	
				break;
			}
		default:
			// Ids not handled here, such as the mode and extra buttons, go to the parent.
			super.onClick(v);	
		}
	}

}
