/*
 * Holds the state of a protocol-113 device and turns its codes into text. Fan codes and host modes
 * are mapped to local values, and getModeLabel labels the mode values 100, 101, 200 and 201 that
 * mapModeIndexFor produces. getDisplayValue reads the low five bits of flagBits and lists the
 * matching alarm strings. copyFrom copies flagBits and a few inherited fields from another
 * instance of this class and ignores any other Copyable.
 */
package app.heatpump;

import app.util.ByteUtils;
import com.jalrolor.app.smartlink.R;

/**
 * Controller for Modbus 485 FlagController(113)
 *
 */

public class ModbusFlagController extends HeatPumpBase implements Copyable {
    public float auxTemp = Float.MIN_VALUE;
    public boolean indoorDataValid = false;
    public int indoorHumidity = 0;
    public float outdoorHumidity = Float.MIN_VALUE;
    public float outdoorTemp = Float.MIN_VALUE;

	public int switchState = 0;
	public int flagBits = 0;

	public ModbusFlagController() {
		this(113);
	}

	@Override
	public int mapFanSpeedCode(int deviceFanSpeedCode) {

		// Only codes 1..5 are known: 1 moves to 4, 2..4 each move down by one, and 5 stays 5. Any
		// other code, 0 included, gives -1.
		switch (deviceFanSpeedCode) {
		case 4:
			return 3;
		case 3:
			return 2;
		case 2:
			return 1;
		case 1:
			return 4;
		case 5:
			return 5;

		default:
			return -1;
		}
	}

	@Override
	public String getModeNameFor(int mode) {

		// Modes outside 1..5 fall through to the inherited name.
		switch (mode) {
		case 4:
			return DeviceState.getString2(R.string.heatpump_flag_mode_4);
		case 1:
			return DeviceState.getString2(R.string.heatpump_flag_mode_1);
		case 2:
			return DeviceState.getString2(R.string.heatpump_flag_mode_2);
		case 3:
			return DeviceState.getString2(R.string.heatpump_flag_mode_3);
		case 5:
			return DeviceState.getString2(R.string.heatpump_flag_mode_5);
		default:
			break;
		}
		return super.getModeNameFor(mode);
	}

	@Override
	public int mapModeIndexFor(int hostMode) {
		// Host modes 1..4 map to the 100/101/200/201 values that getModeLabel labels itself. Modes
		// 0, 5 and 6 map to small indices whose labels come from the parent.
		switch (hostMode) {
		case 1:
			return 101;
		case 2:
			return 200;
		case 0:
			return 7;
		case 6:
			return 3;
		case 3:
			return 100;
		case 4:
			return 201;
		case 5:
			return 12;
		default:
			return 1;
		}
	}

	public boolean isSwitchOn() {
		return (switchState == 1);
	}


	@Override
	public String getModeLabel(int mode) {
		switch (mode) {
		case 200:
			return DeviceState.getString2(R.string.heatpump_flag_mode_label_2);
		case 201:
			return DeviceState.getString2(R.string.heatpump_flag_mode_label_4);
		case 100:
			return DeviceState.getString2(R.string.heatpump_flag_mode_label_3);
		case 101:
			return DeviceState.getString2(R.string.heatpump_flag_mode_label_1);
		}
		
		return super.getModeLabel(mode);
	}

	@Override
	public void copyFrom(Copyable p) {

		// Any argument not of this class is ignored. switchState and the humidity and temperature
		// fields declared in this class are not copied.
		if (p instanceof ModbusFlagController) {
			ModbusFlagController controller = (ModbusFlagController) p;
			this.flagBits = controller.flagBits;
			this.indoorTemp = controller.indoorTemp;
			this.enabled = controller.enabled;
			this.extraTemp2 = controller.extraTemp2;
			this.fullStated = controller.fullStated;
			this.extraTemp1 = controller.extraTemp1;
			this.extraTemp3 = controller.extraTemp3;
		}
	}

	@Override
	public String getDisplayValue() {
		// Example: flagBits 0b00101 sets bits 0 and 2, giving the alarm A text, a comma and the
		// alarm C text. The final comma is then removed, and flagBits 0 gives an empty string.
		byte flagA = ByteUtils.extractBit(flagBits, 0);
		byte flagB = ByteUtils.extractBit(flagBits, 1);
		byte flagC = ByteUtils.extractBit(flagBits, 2);
		byte flagD = ByteUtils.extractBit(flagBits, 3);
		byte flagE = ByteUtils.extractBit(flagBits, 4);

		StringBuilder builder = new StringBuilder();
		if (flagA == 1) {
			builder.append(DeviceState.getString2(R.string.heatpump_flag_alarm_a));
			builder.append(",");
		}
		if (flagB == 1) {
			builder.append(DeviceState.getString2(R.string.heatpump_flag_alarm_b));
			builder.append(",");
		}
		if (flagC == 1) {
			builder.append(DeviceState.getString2(R.string.heatpump_flag_alarm_c));
			builder.append(",");
		}
		if (flagD == 1) {
			builder.append(DeviceState.getString2(R.string.heatpump_flag_alarm_d));
			builder.append(",");
		}
		if (flagE == 1) {
			builder.append(DeviceState.getString2(R.string.heatpump_flag_alarm_e));
			builder.append(",");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() -1);
		}
		return builder.toString();
	}

	public ModbusFlagController(int protocolType) {
		super(protocolType);
		minSetTemp = 5;
		maxSetTemp = 35;
		modelType = 1;

	}
}
