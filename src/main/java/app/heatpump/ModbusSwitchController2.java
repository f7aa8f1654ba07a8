/*
 * Tracks two switch outputs of a protocol-107 device and derives an active state from them:
 * fanSpeed is 1 only while switch 1 is on and switch 2 is off. Each onValueChanged call updates
 * one switch, with 0xff00 meaning on, and then recomputes fanSpeed.
 */
package app.heatpump;

import app.util.DebugLog;
import com.jalrolor.app.smartlink.R;

/**
 * Controller for Modbus 485 Switch2(107)
 *
 */

public class ModbusSwitchController2 extends HeatPumpBase {

	public int switch1State = 0;
	public int switch2State = 0;

	public ModbusSwitchController2() {
		this(107);
	}

	@Override
	public int mapWorkMode(int hostWorkModeCommand) {
		switch (hostWorkModeCommand) {
			case 0:
				return 0;
			case 1:
				return 1;
			default:
				return 0;
		}
	}

	@Override
	public int mapFanSpeedCode(int deviceFanSpeedCode) {
		return -1;
	}

	@Override
	public int mapModeIndexFor(int hostMode) {
		// No mode mapping exists here; every host mode gives -1.
		return -1;
	}

	public boolean isSwitch1On() {
		return (switch1State == 1);
	}

	public boolean isSwitch2On() {
		return (switch2State == 1);
	}

	public void updateActiveState() {
		fanSpeed = isSwitch1On() && !isSwitch2On() ? 1 : 0;
	}

	@Override
	public void onValueChanged(int commandId, int value) {
		switch (commandId) {
			case R.id.command_switch_2:
				// Any value other than exactly 0xff00, such as 0x0000 or 0x00ff, counts as off.
				// Every command id other than command_switch_2 updates switch 1.
				switch2State = value == 0xff00 ? 1 : 0;
				DebugLog.debugPrint("Modbus485_107_Controller", "updateSystemSwitchValue Modbus485_107" +
						"updateSystemSwitchValue command_switch_2 out2=" + switch2State);
				break;

			default:
				switch1State = value == 0xff00 ? 1 : 0;
				DebugLog.debugPrint("Modbus485_107_Controller", "updateSystemSwitchValue Modbus485_107" +
						"updateSystemSwitchValue command_switch out1=" + switch1State);
				break;
		}
		updateActiveState();
	}

	public ModbusSwitchController2(int protocolType) {
		super(protocolType);
	}
}
