/*
 * Translates host codes for a protocol-110 fan device: work-mode commands 0x55 and 0xaa become 0
 * and 1, device fan codes are reordered, and host modes map to mode indices, with a 16..30
 * set-temperature range.
 */
package app.heatpump;

/**
 * Controller for Modbus 485 FanController(110)
 *
 */

public class ModbusFanController extends HeatPumpBase {

	public ModbusFanController() {
		this(110);
	}

	@Override
	public int mapWorkMode(int hostWorkModeCommand) {
		switch (hostWorkModeCommand) {
			case 0x55:
				return 0;
			case 0xaa:
				return 1;
			default:
				return 0;
		}
	}

	@Override
	public int mapFanSpeedCode(int deviceFanSpeedCode) {
		// The codes map 1→4, 2→1, 3→2 and 4→3, while 0 and 5 keep their value; any other code
		// gives -1.
		switch (deviceFanSpeedCode) {
			case 1:
				return 4;
			case 4:
				return 3;
			case 3:
				return 2;
			case 2:
				return 1;
			case 5:
				return 5;
			case 0:
				return 0;
			default:
				return -1;
		}
	}

	@Override
	public int mapModeIndexFor(int hostMode) {
		switch (hostMode) {
			case 1:
				return 1;
			case 2:
				return 4;
			case 3:
				return 7;
			case 4:
				return 3;
			case 5:
				return 8;

			default:
				return 1;
		}
	}


	public ModbusFanController(int protocolType) {
		super(protocolType);
		minSetTemp = 16;
		maxSetTemp = 30;
		modelType = 1;
	}

}
