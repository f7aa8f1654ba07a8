/*
 * Maps codes for a protocol-94 heater and derives its set-temperature range from the current mode
 * index. getTempRange rewrites minSetTemp and maxSetTemp for mode indices 1, 4 and 8 before
 * returning them, so asking for the range changes those fields. Any other mode keeps the range
 * stored last. isSupported reports switch2State, and isSwitch1On reports switch1State.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

/**
 * Controller for Modbus 485 Heater(94)
 *
 */

public class ModbusHeaterController extends HeatPumpBase {
    public int extendedFlags = 0;
    /** The fan register (offset 10 of the extended state); the airflow setting goes to fanSetting. */
    public int fanState = 0;

	public int switch1State = 0;
	public int switch2State = 0;

	public ModbusHeaterController() {
		this(94);
	}

	@Override
	public int mapWorkMode(int hostWorkModeCommand) {
		switch (hostWorkModeCommand) {
		case 1:
			return 1;
		default:
			return 0;
		}
	}

	@Override
	public int mapFanSpeedCode(int deviceFanSpeedCode) {
		// This is a full nine-value permutation: each code 1..9 maps to a distinct output from
		// 0..8 (7 becomes 0, 5 becomes 7, and so on). Any other code gives -1.
		switch (deviceFanSpeedCode) {
		case 7:
			return 0;
		case 3:
			return 3;
		case 6:
			return 6;
		case 5:
			return 7;
		case 4:
			return 8;
		case 9:
			return 5;
		case 2:
			return 2;
		case 1:
			return 1;
		case 8:
			return 4;
		default:
			return -1;
		}
	}

	@Override
	public float[] getTempRange() {
		switch (getModeIndex()) {
		case 1:
			minSetTemp = 10;
			maxSetTemp = 30;
			break;
		case 4:
			minSetTemp = 15;
			maxSetTemp = 35;
			break;
		case 8:
			minSetTemp = 10;
			maxSetTemp = 35;
			break;
		}
		// The floor is at least 1 and the ceiling at most 63, so a stored 10..30 range is
		// returned as 10..30.
		return new float[] { Math.max(1, minSetTemp), Math.min(63, maxSetTemp)};
	}

	@Override
	public int mapModeIndexFor(int hostMode) {
		switch (hostMode) {
		case 1:
			return 1;
		case 2:
			return 4;
		case 3:
			return 3;
		case 4:
			return 1;
		case 5:
			return 4;
		case 6:
			return 6;
		case 7:
			return 15;
		case 8:
			return 16;
		default:
			return 1;
		}
	}

	@Override
	public boolean isSupported() {
		return (switch2State == 1);
	}
	public boolean isSwitch1On() {
		return (switch1State == 1);
	}

	@Override
	public String getDisplayValue() {
		// Only modelType 0 treats fan speed 0 as offline. With the modelType 1 set in the
		// constructor, this branch is skipped until modelType becomes 0.
		if (this.modelType==0&&fanSpeed == 0) {
			return DeviceState.getString2(R.string.command_error_device_offline);
		}
		return super.getDisplayValue();
	}

	public ModbusHeaterController(int protocolType) {
		super(protocolType);
		modelType = 1;
	}
}
