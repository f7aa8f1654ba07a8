/*
 * Sends a device's learned key actions through a gateway device. setSmartDeviceControllerObject
 * parses the device's ykMessage JSON into actions and forgets the gateway when the device id
 * changes. updatePanel looks the gateway up once per device, by MAC or else by label code, when
 * needsExtraPayload holds. sendAction and sendActionWithCode build a command from a DeviceKey, and
 * sendCommand stamps it with the gateway and the device's identity before passing it to
 * commandListener. handleCommand and updateFromDevice do nothing here, so subclasses can fill them
 * in.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import app.device.command.CommandList.Command;
import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;
import app.heatpump.DeviceState;
import app.util.DebugLog;
import dialog.DialogHelper;
import app.controller.CommandException;
import app.command.ControllerManager;
import app.command.CommandFactory;
import app.command.StudyCodeCodec;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalrolor.app.smartlink.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceCommandCheckView extends DeviceCheckItemView {
	/**
	 * Null when no gateway was found, and sendActionWithCode then shows a dialog instead of
	 * sending.
	 */
	public DeviceControllerObject gateway;
	/**
	 * Null until setSmartDeviceControllerObject runs, then always a list, which may be empty.
	 */
	protected List<DeviceKey> actions;
	/**
	 * Set once a gateway has been supplied, even a null one, so bindDevice does not look it up
	 * again until another device is set.
	 */
	private boolean gatewayReceived = false;

	public DeviceCommandCheckView(Context context) {
		super(context);
	}

	public DeviceCommandCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sends with the generic gateway command id. Subclasses use sendActionWithCode for switch
	 * commands.
	 */
	public boolean sendAction(DeviceKey action) {
		return sendActionWithCode(action, R.id.command_send_ir_or_rf433_to_gateway);
	}

	/**
	 * Returns true only when commandListener accepts the command. It returns false with no
	 * gateway, a null built command, a missing handler or listener, or a CommandException.
	 */
	public boolean sendActionWithCode(DeviceKey action, int commandCode) {
		if (gateway == null) {
			DialogHelper.show(getContext(), getResString(R.string.no_ir_gateway_found));
			return false;
		}
		Command command = CommandFactory.buildSceneKeyCommand(action);
		// Building can return null; such an action is not sent.
		if (command == null) {
			return false;
		}
		// The command carries its action and id, so handleCommand overrides can recognise the
		// result, for example by checking for command_switch.
		command.result = action;
		command.commandId = commandCode;
		try {
			return sendCommand(command);
		} catch (CommandException e) {
			// The exception is printed and not rethrown, and the method then returns false.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void handleCommand(Command command, DeviceState deviceState) {
	}

	@Override
	public boolean sendCommand(Command command) throws CommandException {
		// Without panelHandler nothing is sent and no listener is called.
		if (panelHandler == null) {
			DebugLog.logMessage("RoomOverviewiCLICKDeviceCheckView", "sendCommand panelHandler == null");
			return false;
		}
		if (commandListener != null) {
			// The command takes its addressing from the gateway, while sid and tag name this
			// device.
			command.updateFrom(gateway);
			command.sid = controllerObject.id;
			command.tag = controllerObject.getDisplayName();
			command.isSetCommand = true;
			command.iconResId = R.id.command_type_ir_or_rf433_to_gateway;
			command.paused = true;
			return commandListener.sendCommand(command);
		} else {
			DebugLog.logError("RoomOverviewiCLICKDeviceCheckView", "send onSendCommand == null");
			return false;
		}
	}

	@Override
	public void updateFromDevice(DeviceState deviceState) {
	}

	/**
	 * Marks the lookup as done even for a null gateway, so updatePanel does not search again until
	 * a different device is set.
	 */
	public void setIrAndRf433Gateway(DeviceControllerObject newGateway) {
		gateway = newGateway;
		gatewayReceived = true;
	}

	@Override
	public void setSmartDeviceControllerObject(DeviceControllerObject obj) {
		// Ids are compared as strings, so a null id compares as "null". Rebinding the same device
		// keeps its gateway, while a new id clears it.
		if (controllerObject == null || obj == null
				|| !String.valueOf(controllerObject.id).equals(String.valueOf(obj.id))) {
			gateway = null;
			gatewayReceived = false;
		}
		super.setSmartDeviceControllerObject(obj);
		try {
			if (!TextUtils.isEmpty(obj.ykMessage)) {
				// If ykMessage is empty or the JSON is malformed, actions is reset to an empty list.
				actions = DeviceKey.parseList(new JSONArray(obj.ykMessage));
			} else {
				actions = new ArrayList<DeviceKey>();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			actions = new ArrayList<DeviceKey>();
		}
	}

	@Override
	public void updatePanel() {
		// The lookup runs at most once per device, because gatewayReceived stays set until the
		// device changes.
		if (StudyCodeCodec.needsExtraPayload(controllerObject) && !gatewayReceived) {
			// The MAC is preferred. Without one, the gateway is searched by the device's label
			// code.
			if (!TextUtils.isEmpty(controllerObject.mac)) {
				setIrAndRf433Gateway(ControllerManager.getInstance().findSubDeviceByMac(controllerObject.mac));
			} else {
				setIrAndRf433Gateway(ControllerManager.getInstance().findSmartDeviceByCode(controllerObject.getBxkLabel()));
			}
		}
		// The gateway is resolved before the base and subclass panel code runs.
		super.updatePanel();
	}
}
