/*
 * A device row with left and right icons whose drawables follow a mode of 0, 1 or 2. The mode
 * comes either from the DeviceRegistry record that matches the device's protocolIndex and hex
 * modbusAddress, or from the result of a switch command. A left click sends the slot 5 action in
 * mode 1 and the slot 3 action otherwise, and a right click sends slot 4. Setting the gateway also
 * binds deviceState to that gateway's controller map.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import app.device.command.BusCwpRule.ProtocolQuery;
import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.heatpump.DeviceRegistry;
import app.heatpump.DeviceState;
import app.command.ControllerManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalrolor.app.smartlink.R;

public class DualStateCheckView extends DeviceCommandCheckView {

	private ImageView leftIconView;
	private ImageView rightIconView;
	/**
	 * 0 shows both icons normal, 1 shows the left icon raised, and 2 shows the right icon lowered.
	 */
	private int mode = 0;

	public DualStateCheckView(Context context) {
		super(context);
	}

	public void setMode(int newMode) {
		mode = newMode;
		// Before bindViews only the mode is stored, and bindViews then resets it to 0.
		if (leftIconView != null) {
			if (mode == 0) {
				leftIconView.setImageResource(R.drawable.smart_home_bottom_button_left_normal);
				rightIconView.setImageResource(R.drawable.smart_home_bottom_button_right_normal);
			} else if (mode == 1) {
				leftIconView.setImageResource(R.drawable.smart_home_bottom_button_left_up);
				rightIconView.setImageResource(R.drawable.smart_home_bottom_button_right_normal);
			} else if (mode == 2) {
				leftIconView.setImageResource(R.drawable.smart_home_bottom_button_left_normal);
				rightIconView.setImageResource(R.drawable.smart_home_bottom_button_right_down);
			}
		}
	}

	@Override
	public void updateFromDevice(DeviceState deviceState) {
		super.updateFromDevice(deviceState);
		if (deviceState instanceof DeviceRegistry && controllerObject != null && !TextUtils.isEmpty(controllerObject.protocolIndex)) {
			DeviceRegistry deviceController = (DeviceRegistry) deviceState;
			if (deviceController.hasDevices()) {
				// modbusAddress is read as hexadecimal, so "1A" gives 26, while protocolIndex is
				// read as decimal.
				ProtocolQuery deviceStruct = deviceController.findDevice(Integer.valueOf(controllerObject.protocolIndex), Integer.valueOf(controllerObject.modbusAddress, 16));
				// The returned record is checked again against both keys before its dataCode is
				// used as the mode.
				if (deviceStruct != null && deviceStruct.protocolIndex == Integer.valueOf(controllerObject.protocolIndex) &&
						deviceStruct.modbusAddress == Integer.valueOf(controllerObject.modbusAddress, 16)) {
					setMode(deviceStruct.dataCode);
				}
			}
		}
	}

	@Override
	public void handleCommand(Command command, DeviceState deviceState) {
		super.handleCommand(command, deviceState);
		// Only switch commands whose retryDelay is -1 change the mode, and their resultCode
		// becomes the new mode.
		if (command.commandId == R.id.command_switch && command.retryDelay == -1) {
			setMode(command.resultCode);
		}
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		leftIconView = (ImageView) findViewById(R.id.left_icon);
		leftIconView.setOnClickListener(this);
		rightIconView = (ImageView) findViewById(R.id.right_icon);
		rightIconView.setOnClickListener(this);

		// The icons start in the neutral mode.
		setMode(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_icon:
				if (ensureDeviceReady(true)) {
					// Only the first action with the wanted slot is sent. If no action has that
					// slot, the click sends nothing.
					if (mode == 1) {
						for (DeviceKey action : actions) {
							if (action.slot == 5) {
								sendActionWithCode(action, R.id.command_switch);
								break;
							}
						}
					} else {
						for (DeviceKey action : actions) {
							if (action.slot == 3) {
								sendActionWithCode(action, R.id.command_switch);
								break;
							}
						}
					}
				}
				break;
			case R.id.right_icon:
				if (ensureDeviceReady(true)) {
					for (DeviceKey action : actions) {
						if (action.slot == 4) {
							sendActionWithCode(action, R.id.command_switch);
							break;
						}
					}
				}
				break;
		}
		// super.onClick also runs for icon clicks, after any action has been sent.
		super.onClick(v);
	}

	@Override
	public void setIrAndRf433Gateway(DeviceControllerObject newGateway) {
		super.setIrAndRf433Gateway(newGateway);
		if (gateway != null) {
			// Later updateFromDevice calls then receive that gateway's state. A null gateway
			// leaves deviceState unchanged.
			deviceState = ControllerManager.getInstance().getControllerMap(gateway);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.smart_home_dual_state_check_layout;
	}

}
