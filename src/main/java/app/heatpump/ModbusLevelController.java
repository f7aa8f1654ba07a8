/*
 * Maps host work modes 0 and 1 and host modes 0 and 1 to local values for a level device, falling
 * back to 0 and index 1, with a 10..30 set-temperature range.
 */
package app.heatpump;

/**
 * Controller for Modbus 485 Level
 *
 */

public class ModbusLevelController extends HeatPumpBase {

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
		// Device code 4 maps to 0, codes 1..3 keep their value, and any other code gives -1.
		switch (deviceFanSpeedCode) {
			case 4:
				return 0;
			case 3:
				return 3;
			case 2:
				return 2;
			case 1:
				return 1;
			default:
				return -1;
		}
	}

	@Override
	public int mapModeIndexFor(int hostMode) {
		switch (hostMode) {
			case 0:
				return 1;
			case 1:
				return 4;
			default:
				return 1;
		}
	}


	public ModbusLevelController(int protocolType) {
		super(protocolType);
		minSetTemp = 10;
		maxSetTemp = 30;
	}

}
