/*
 * Water-heater state with its own mode and fan-speed code mappings, plus per-mode set-temperature
 * limits that getTempRange applies.
 */
package app.heatpump;

import com.jalrolor.app.smartlink.R;

public class WaterHeaterState extends HeatPumpBase {
    public boolean parsed = false;
    public float settingTemp2 = Float.MIN_VALUE;

	// Min Max Temp
	public float minTempMode1 = 16.0F;
	public float maxTempMode1 = 30.0F;
	public float minTempMode4 = 16.0F;
	public float maxTempMode4 = 30.0F;
	public float minTempMode8 = 16.0F;
	public float maxTempMode8 = 30.0F;

	
	/**
	 * Defaults the device type to 88.
	 */
	public WaterHeaterState(){
		this(88);
	}

	public WaterHeaterState(int type) {
		super(type);
		this.modelType = 2;
	}
	
	@Override
	public int mapModeIndexFor(int workingMode) {
		// 2 gives 1, 3 gives 7, 4 gives 4 and 1 gives 8; other codes fall back to 1.
		byte result = 1;
		if (workingMode == 2) {
            result = 1;
		}else if (workingMode == 3) {
            result = 7;
		}else if (workingMode == 4) {
            result = 4;
		}else if (workingMode == 1) {
            result = 8;
		}
		return result;
	}

	@Override
	public float[] getTempRange() {
		// Mode index 1, 4 or 8 copies its limits into minSetTemp and maxSetTemp, a change that
		// outlasts the call; other indexes keep the previous limits. The returned pair is clamped
		// to 1-63, so a maxTempMode8 of 70 is reported as 63.
		int index = getModeIndex();
		if (index == 1) {
            minSetTemp = this.minTempMode1;
            maxSetTemp = this.maxTempMode1;
		}else if (index == 4) {
            minSetTemp = this.minTempMode4;
            maxSetTemp = this.maxTempMode4;
		}else if (index == 8) {
            minSetTemp = this.minTempMode8;
            maxSetTemp = this.maxTempMode8;
		}
		return new float[] { Math.max(1.0F, minSetTemp),
				Math.min(63.0F, maxSetTemp) };
	}

	@Override
	public int mapFanSpeedCode(int fanSpeedCode) {
		byte result = 0;
		// Codes 1 and 2 give 0, 3 gives 1, 4 and 6 give 2, 5 and 7 give 3, and anything else gives
		// -1.
		if (fanSpeedCode != 2) {
			if ((fanSpeedCode == 5) || (fanSpeedCode == 7)) {
                result = 3;
			}else if (fanSpeedCode == 4 || fanSpeedCode == 6) {
                result = 2;
			}else if (fanSpeedCode == 3) {
                result = 1;
			}else if (fanSpeedCode != 1) {
                result = -1;
			}
		}
		return result;
	}

	@Override
	public int mapWorkMode(int workingModeCode) {
		if (workingModeCode == 1)
			return 0;
		if (workingModeCode == 2)
			return 1;
		return 0;
	}

	
	
	@Override
	public String getDisplayValue() {
		// The read-error text appears only when modelType and fanSpeed are both 0. The constructor
		// sets modelType to 2, so this branch needs modelType changed afterwards.
		if ((this.modelType == 0) && (this.fanSpeed == 0)) {
			return  getString2(R.string.thermo_device_readerror);
		}
		return super.getDisplayValue();
	}
	
}
