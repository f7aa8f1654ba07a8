/*
 * An air-conditioner style panel built on MyACControllerPanelFragment, with a TimerPanelHandler
 * holding its panel state. initSubViews binds views into inherited fields and routes taps to
 * onClick. Mode and status callbacks are drawn through StatusDisplay. Lock and temperature button
 * taps build one command from the handler's current mode through ChecksumHelper.
 */
package com.jalrolor.app.smartlink.ui.fragment.controller;

import app.device.command2.ChecksumHelper;

import app.device.command.CommandList;

import app.heatpump.StatusDisplay;
import app.heatpump.ControllerHelper;

import app.ac.panel.TimerPanelHandler;
import app.ac.panel.PanelHandler2;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.jalrolor.app.smartlink.widget.ArcProgressBar;

public class MyModbus485_037_ControllerPanelFragment extends MyACControllerPanelFragment {

	protected ImageView statusIcon;
	protected TextView statusText;

	/**
	 * getControllerState casts panelHandler to TimerPanelHandler, which holds because this factory
	 * supplies that type.
	 */
	@Override
	protected PanelHandler2 createPanelHandler2() {
		return new TimerPanelHandler(MyModbus485_037_ControllerPanelFragment.this);
	}

	@Override
	public void initSubViews(View rootView) {
		// 锁定按钮
		rootView.findViewById(R.id.lock_layout).setOnClickListener(this);
		// 模式
		statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);
		statusText = (TextView) rootView.findViewById(R.id.status_text);
		// 扫风
		topIcon = (ImageView) rootView.findViewById(R.id.wind_swing_icon);
		topLabel = (TextView) rootView.findViewById(R.id.wind_swing_label);
		topPanel = rootView.findViewById(R.id.wind_swing_layout);
		topPanel.setOnClickListener(this);
		// The inherited swing icon field is bound to the power icon view of this layout.
		swingIcon = (ImageView) rootView.findViewById(R.id.power_icon);
		sleepPanel = rootView.findViewById(R.id.center2_layout);
		sleepPanel.setOnClickListener(this);

		modeIcon = (ImageView) rootView.findViewById(R.id.digit_high_icon);
		// The two digit icons show the dial value and are redrawn on every progress change.
		powerIcon = (ImageView) rootView.findViewById(R.id.digit_low_icon);

		lockIcon = (ImageView) rootView.findViewById(R.id.lock_icon);

		progressIconStart = (ImageView) rootView.findViewById(R.id.progress_icon_start);
		progressIconMid = (ImageView) rootView.findViewById(R.id.progress_icon_mid);
		progressIconEnd = (ImageView) rootView.findViewById(R.id.progress_icon_end);

		dialProgressBar = (ArcProgressBar) rootView.findViewById(R.id.dial_progress_bar);
		dialProgressBar.setOnProgressChangeListener(new ArcProgressBar.OnProgressChangeListener() {
			@Override
			public void onProgressChanged(int progress, boolean fromUser) {
				// Digits are redrawn before the inherited handler sees the change, for user drags
				// and programmatic updates alike.
				ControllerHelper.updateDigitIcons(modeIcon, powerIcon, null, progress);
				onDialProgressChanged(progress, fromUser);
			}
		});

		primaryTempDownIcon = (ImageView) rootView.findViewById(R.id.primary_temp_down_icon);
		primaryTempUpIcon = (ImageView) rootView.findViewById(R.id.primary_temp_up_icon);
		primaryTempDownIcon.setOnClickListener(this);
		primaryTempUpIcon.setOnClickListener(this);

		leftModeIcon = (ImageView) rootView.findViewById(R.id.left_mode_icon);
		rightModeIcon = (ImageView) rootView.findViewById(R.id.right_mode_icon);
	}

	/**
	 * Status text and icon both follow the mode code through StatusDisplay.
	 */
	@Override
	public void setOperatingMode(int modeCode) {
		StatusDisplay.setText(statusText, modeCode);
		StatusDisplay.setIcon(statusIcon, modeCode);
	}

	@Override
	public void setModeIndex(int modeIndex) {
		// The mode index is drawn on the swing row's icon and label.
		StatusDisplay.setAltIcon(topIcon, modeIndex);
		StatusDisplay.setAltText(topLabel, modeIndex);
	}

	@Override
	protected TimerPanelHandler getControllerState() {
		return (TimerPanelHandler) panelHandler;
	}

	@Override
	public void onClick(View currentView) {
		if (controller instanceof StatusDisplay) {
			// The readiness check runs before every case, so the default superclass handling also
			// needs a ready controller.
			if (!isControllerReady(true)) {
				return;
			}
			StatusDisplay controller = (StatusDisplay) this.controller;
			switch (currentView.getId()) {
			case R.id.center2_layout:
				// getFault 1 sends on and 0 sends off; any other value sends nothing.
				if (controller.getFault() == 1) {
					sendBoolCommand(true, true);
				} else if (controller.getFault() == 0) {
					sendBoolCommand(false, true);
				}
				return;
			case R.id.wind_swing_layout:
				TimerPanelHandler state = getControllerState();
				// A current mode of 8 sends state 0, and every other mode sends state 1.
				if (state.currentMode == 8) {
					sendStateCommand(0, true);
				} else {
					sendStateCommand(1, true);
				}
				return;
			case R.id.lock_layout:
				// Lock and temperature taps fall through to the shared command code after the
				// switch; temperature taps first play click feedback.
				break;
			case R.id.primary_temp_down_icon:
			case R.id.primary_temp_up_icon:
				SmartLinkApplication.current().performClickFeedback();
				break;
			default:
				super.onClick(currentView);
				return;
			}
			// 锁定与温度按钮都按当前功率模式下发指令
			TimerPanelHandler state = getControllerState();
			int modeCode;
			// Handler mode 0 maps to code 1 and mode 1 to code 2; every other mode maps to 0.
			if (state.currentMode == 0) {
				modeCode = 1;
			} else if (state.currentMode == 1) {
				modeCode = 2;
			} else {
				modeCode = 0;
			}
			if (deviceState instanceof ChecksumHelper) {
				CommandList.Command command = ((ChecksumHelper) deviceState).buildCommand(controller, modeCode);
				// A null command from buildCommand is skipped without sending.
				if (command != null) {
					sendCommand(command);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_modbus485_037_ac_controller_panel_fragment, container, false);
	}

}
