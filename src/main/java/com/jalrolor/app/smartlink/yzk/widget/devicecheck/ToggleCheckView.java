/*
 * A device row with one on/off icon. enabled is updated from the DeviceRegistry record that
 * matches the device's protocolIndex and hex modbusAddress (dataCode 1 means on), or from a switch
 * command's result. A click on the icon sends the slot 5 action when enabled and the slot 3 action
 * otherwise, and setting the gateway binds deviceState to that gateway's controller map.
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

public class ToggleCheckView extends DeviceCommandCheckView {
	private ImageView iconView;
	/**
	 * Kept equal to the icon state by setPowerSwitch.
	 */
	private boolean enabled = false;

	public ToggleCheckView(Context context) {
		super(context);
	}

	@Override
	public void updateFromDevice(DeviceState deviceState) {
		super.updateFromDevice(deviceState);
		if (deviceState instanceof DeviceRegistry && controllerObject != null && !TextUtils.isEmpty(controllerObject.protocolIndex)) {
			DeviceRegistry deviceController = (DeviceRegistry) deviceState;
			if (deviceController.hasDevices()) {
				// modbusAddress is read as hexadecimal and protocolIndex as decimal, and the
				// record is checked against both keys again below.
				ProtocolQuery deviceStruct = deviceController.findDevice(Integer.valueOf(controllerObject.protocolIndex), Integer.valueOf(controllerObject.modbusAddress, 16));
				if (deviceStruct != null && deviceStruct.protocolIndex == Integer.valueOf(controllerObject.protocolIndex) &&
						deviceStruct.modbusAddress == Integer.valueOf(controllerObject.modbusAddress, 16)) {
					enabled = (deviceStruct.dataCode == 1);
					setPowerSwitch(deviceStruct.dataCode == 1);
				}
			}
		}
	}

	@Override
	public void handleCommand(Command command, DeviceState deviceState) {
		super.handleCommand(command, deviceState);
		if (command.commandId == R.id.command_switch && command.retryDelay == -1) {
			// Only switch results with retryDelay -1 count, and a resultCode of 1 means on while
			// any other value means off.
			enabled = (command.resultCode == 1);
			setPowerSwitch(enabled);
		}
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		iconView = (ImageView) findViewById(R.id.left_icon);
		iconView.setOnClickListener(this);
		// The icon starts in the off state.
		setPowerSwitch(false);
	}

	@Override
	public void setPowerSwitch(boolean powerOn) {
		super.setPowerSwitch(powerOn);
		enabled = powerOn;
		if (iconView != null) {
			// iconView is null before bindViews, and then only the flag is stored.
			iconView.setImageResource(powerOn ? R.drawable.smart_home_on : R.drawable.smart_home_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			if (ensureDeviceReady(true)) {
				// Only the first action with the wanted slot is sent, and nothing is sent when no
				// action has it.
				if (enabled) {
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
		default:
			// Only clicks outside the icon reach the base handler.
			super.onClick(v);
			break;
		}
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
		return R.layout.smart_home_toggle_check_layout;
	}

}
