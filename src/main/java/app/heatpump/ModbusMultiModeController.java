/*
 * Holds the state of a multi-mode device: set and air temperatures, four values and modes, alarm
 * flags and two scales, with every float field starting at Float.MIN_VALUE. When flag index 1
 * changes, onFlagChanged clears flags E through I, and getDisplayValue then returns an empty
 * string because it lists only alarms E, G, H and I. copyFrom pulls selected fields from another
 * instance of this class.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

/**
 * Controller for Modbus 485-Multi mode
 *
 */

public class ModbusMultiModeController extends HeatPumpBase implements FlagListener, Copyable {
    public float coldSetTemp = Float.MIN_VALUE;
    public float entryWindTemp = Float.MIN_VALUE;
    public float hotSetTemp = Float.MIN_VALUE;
    public float leaveWindTemp = Float.MIN_VALUE;
	public float valueA= Float.MIN_VALUE;
	public float valueB= Float.MIN_VALUE;
	public float valueC= Float.MIN_VALUE;
	public float valueD= Float.MIN_VALUE;
	public int modeA = 0;
	public int modeB = 0;
	public int modeC = 0;
	public int modeD = 0;
	public int flagA = 0;
	public int flagB = 0;
	public int flagE = 0;
	public int flagF = 0;
	public int flagG = 0;
	public int flagH = 0;
	public int flagI = 0;
	public float scaleA = Float.MIN_VALUE;
	public float scaleB = Float.MIN_VALUE;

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
		// No fan speeds are mapped; every code yields -1.
		return -1;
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

	@Override
	public void onFlagChanged(int flagIndex) {
		// Any other index leaves every flag untouched, and flagA and flagB are never cleared here.
		if (flagIndex == 1) {
			flagE = 0;
			flagF = 0;
			flagG = 0;
			flagH = 0;
			flagI = 0;
		}
	}
	@Override
	public void copyFrom(Copyable p) {
		// Other Copyable types are ignored. coldSetTemp, entryWindTemp, hotSetTemp and
		// leaveWindTemp are not copied either.
		if (p instanceof  ModbusMultiModeController) {
			ModbusMultiModeController controller = (ModbusMultiModeController) p;
			this.valueA= controller.valueA;
			this.valueB= controller.valueB;
			
			modeA = controller.modeA;
			modeB = controller.modeB;
			modeC = controller.modeC;
			modeD = controller.modeD;
			
			this.flagA = controller.flagA;
			this.flagB = controller.flagB;
			this.flagE = controller.flagE;
			this.flagF = controller.flagF;
			this.flagG = controller.flagG;
			this.flagH = controller.flagH;
			this.flagI = controller.flagI;
			
			// Both scales take the source's scales; C and D
			// values are not copied.
			this.scaleA = controller.scaleA;
			this.scaleB = controller.scaleB;
			this.fullStated = controller.fullStated;
			this.fullState2HexString = controller.fullState2HexString;
		}
	}
	@Override
	public String getDisplayValue() {
		StringBuilder builder = new StringBuilder();
		// flagF takes no part in the text. Example: flagE 1 and flagH 1 give the alarm E text, a
		// comma and the alarm H text, and the trailing comma is then cut.
		if(flagE == 1) {
			builder.append(DeviceState.getString2(R.string.heatpump_multimode_alarm_e));
			builder.append(",");
		}
		if(flagG == 1){
			builder.append(DeviceState.getString2(R.string.heatpump_multimode_alarm_g));
			builder.append(",");
		}
		if(flagH == 1){
			builder.append(DeviceState.getString2(R.string.heatpump_multimode_alarm_h));
			builder.append(",");
		}
		if(flagI == 1){
			builder.append(DeviceState.getString2(R.string.heatpump_multimode_alarm_i));
			builder.append(",");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() -1);
		}
		return builder.toString();
	}
	@Override
	public boolean isFresh() {
		return super.isFresh();
	}

	public ModbusMultiModeController(int protocolType) {
		super(protocolType);
		minSetTemp = 10;
		maxSetTemp = 40;
	}
}
