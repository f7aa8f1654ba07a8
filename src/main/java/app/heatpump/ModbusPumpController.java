/*
 * Holds the state of a protocol-111 pump: its mode, an enabled flag that decides isSupported, and
 * a fault flag. Fan codes 0 and 4 both give 0, codes 1..3 keep their value, and the displayed
 * value is always the shared no-value text.
 */
package app.heatpump;

/**
 * Controller for Modbus 485 Pump(111)
 *
 */

public class ModbusPumpController extends HeatPumpBase implements Copyable {

	public int mode = 0;
	public int enabledFlag = 0;
	public int faultFlag = 0;

	public ModbusPumpController() {
		this(111);
	}

	@Override
	public int mapFanSpeedCode(int deviceFanSpeedCode) {

		switch (deviceFanSpeedCode) {
		case 3:
			return 3;
		case 2:
			return 2;
		case 1:
			return 1;
		case 0:
		case 4:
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
		case 6:
			return 20;
		case 5:
			return 19;
		case 3:
			return 3;
		case 4:
			return 6;
		default:
			return 1;
		}
	}

	public boolean isModeOn() {
		return mode == 1;
	}

	@Override
	public boolean isSupported() {
		return (enabledFlag == 1);
	}

	@Override
	public void copyFrom(Copyable p) {
		// Only another pump controller is copied from. minSetTemp, maxSetTemp and any inherited
		// field not listed here keep their own values.
		if (p instanceof ModbusPumpController) {
			ModbusPumpController controller = (ModbusPumpController) p;
			this.mode = controller.mode;
			this.enabledFlag = controller.enabledFlag;
			this.faultFlag = controller.faultFlag;
			this.indoorTemp = controller.indoorTemp;
			this.enabled = controller.enabled;
			this.extraTemp2 = controller.extraTemp2;
			this.fullStated = controller.fullStated;
		}
	}

	@Override
	public String getDisplayValue() {
		return DeviceState.getNoValueText();
	}

	public ModbusPumpController(int protocolType) {
		super(protocolType);
		minSetTemp = 16;
		maxSetTemp = 35;
		modelType = 1;
	}
}
