/*
 * Status record that reads protection and run flags from the statusBits integer and round-trips
 * them through JSON under result01H keys. isSupported, isPumpRunning and isFresh return false
 * until statusRead is set, which fromJson restores from result01H_status_read; getErrorCode reads
 * the bits without that check.
 */
package app.heatpump;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatus extends HeatPumpBase {
    public String echoedValue = "";
	public int workMode = 2;
	public int extraFlags = 0;
	public int extraCounter = 0;
	public int statusBits = 0;
	public boolean statusRead = false;
	public String fullStateHex = "";

	public DeviceStatus() {
		// The no-argument constructor uses valueId 2.
		this(2);
	}

	public DeviceStatus(int valueId) {
		super(valueId);
		modelType = 0;
		defaultMode = 0;
	}

	@Override
	public int mapFanSpeedCode(int actualFanSpeed) {
		return ModeConverter.toPumpMode(actualFanSpeed);
	}

	@Override
	public int mapModeIndexFor(int runMode) {
		return ModeConverter.toFanMode(runMode,false);
	}

	@Override
	public boolean isSupported() {
		if (!statusRead)
			return false;
		// bit 4 of the status byte must match the current work mode
		byte separateCtrl = DeviceState.extractBit(statusBits, 4);
		// workMode 1 needs bit 4 clear, workMode 0 and 2 need it set, and any other mode is
		// unsupported.
		switch (workMode) {
		case 1:
			return separateCtrl == 0;
		case 2:
		case 0:
			return separateCtrl == 1;
		default:
			return false;
		}
	}

	public boolean isPumpRunning() {
		if (!statusRead)
			return false;
		// Bit 3 of statusBits marks the pump as running.
		byte pump = DeviceState.extractBit(statusBits, 3);
		return pump == 1;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = super.toJson();
		jsonObject.put(
				"result01H_status_read",
				this.statusRead);
		jsonObject.put("result01H", this.statusBits);
		// The indoor temperature flag lives in the inherited enabled field under the key
		// hasIndoorTemp, and the temperature is written as a string.
		jsonObject.put("hasIndoorTemp", this.enabled);
		jsonObject.put("indoorTemp", String.valueOf(this.indoorTemp));
		jsonObject.put("result01H_fullStateByteHexString",
				this.fullStateHex);
		return jsonObject;
	}

	@Override
	public void fromJson(JSONObject obj) {
		super.fromJson(obj);
		statusRead = obj.optBoolean(
				"result01H_status_read",
				false);
		this.statusBits = obj.optInt("result01H", 0);
		this.fullStateHex = obj.optString("result01H_fullStateByteHexString", "");
		this.enabled = obj.optBoolean("hasIndoorTemp", false);
		// A missing or empty indoorTemp falls back to ResourceMapper.defaultTemperature; a
		// non-numeric string makes Float.valueOf throw NumberFormatException.
		String indoorTempStr = obj.optString("indoorTemp", "");
		if (!TextUtils.isEmpty(indoorTempStr))
			this.indoorTemp = Float.valueOf(indoorTempStr);
		else
			this.indoorTemp = ResourceMapper.defaultTemperature;
	}

	@Override
	public boolean isFresh() {
		if (!this.statusRead)
			return false;
		return super.isFresh();
	}

	@Override
	public int getErrorCode(){
		// Bits are checked in priority order: bit 0 gives 3, bit 1 gives 2, bit 2 gives 1, none
		// gives 0. With bits 1 and 2 both set the result is 2.
		byte highTemp = DeviceState.extractBit(statusBits, 0);
		byte lowTemp = DeviceState.extractBit(statusBits, 1);
		byte flowProtect = DeviceState.extractBit(statusBits, 2);
		if(highTemp == 1){
			return 3;
		}
		if(lowTemp == 1){
			return 2;
		}
		if(flowProtect == 1){
			return 1;
		}

			return 0;
	}
}
