/*
 * Indoor-temperature heat-pump state with this model's mode and fan-speed mappings, a 16-30 set
 * range and JSON saving of its temperature readings. The readings are saved, restored and counted
 * as fresh only when fullStated is set, and temperatures travel through JSON as strings.
 */
package app.heatpump;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IndoorTempState extends HeatPumpBase {
    /**
     * 回风温度
     */
	public float backWindTemp = 0F;
	public int faStatus = 0;
	public int indoorTempSensorFlag = 0;
	
	/**
	 * Defaults the device type to 88.
	 */
	public IndoorTempState(){
		this(88);
	}

	public IndoorTempState(int type) {
		super(type);
		this.modelType = 1;
		this.minSetTemp = 16.0F;
		this.maxSetTemp = 30.0F;
	}
	
	@Override
	public int mapModeIndexFor(int workingMode) {
		// 1 gives 1, 8 gives 4, 4 gives 3, 64 gives 5, 18 gives 6 and 32 gives 7; unknown codes
		// fall back to 1.
		byte result = 1;
		if (workingMode == 1) {
            result = 1;
		} else if (workingMode == 8) {
            result = 4;
		}else if (workingMode == 4) {
            result = 3;
		}else if (workingMode == 64) {
            result = 5;
		}else if (workingMode == 18) {
            result = 6;
		}else if (workingMode == 32) {
            result = 7;
		}
		return result;
	}

	@Override
	public int mapFanSpeedCode(int fanSpeedCode) {
		// 0, 2, 4 and 6 give 0-3, 1 gives 4, and anything else gives -1.
		byte result;
		if (fanSpeedCode == 0) {
            result = 0;
		} else if (fanSpeedCode == 2) {
            result = 1;
		} else if (fanSpeedCode == 4) {
            result = 2;
		} else if (fanSpeedCode == 6) {
            result = 3;
		}else if (fanSpeedCode == 1) {
            result = 4;
		}else  {
            result = -1;
		}
		return result;
	}

	@Override
	public int mapWorkMode(int workingMode) {
		byte result = 0;
		if (workingMode == 0) {
            result = 0;
		} else if (workingMode == 1) {
            result = 1;
		}
		return result;
	}
	
	/**
	 * Copy the state of a device to another instance.
	 * @param otherState
	 */
	public void copyFrom(IndoorTempState otherState){
		// Copies these five fields only; all other fields, including the set range, keep their
		// values.
		this.faStatus = otherState.faStatus;
		this.fullStated = otherState.fullStated;
		this.enabled = otherState.enabled;
		this.indoorTemp = otherState.indoorTemp;
		this.backWindTemp = otherState.backWindTemp;
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject obj = super.toJson();
		// Nothing beyond super.toJson is written unless fullStated is set, so a state that was not
		// fully read reloads with fullStated false.
		if(this.fullStated){
			obj.put("result04H_status_read", fullStated);
			obj.put("hasIndoorTemp", enabled);
			obj.put("indoorTemp", String.valueOf(indoorTemp));
			obj.put("back_wind_temp", String.valueOf(backWindTemp));
			obj.put("fa_status", faStatus);
		}
		return obj;
	}
	
	@Override
	public boolean isFresh() {
		// Adds fullStated to the inherited freshness check, so a state never fully read is never
		// fresh, even if it was updated recently.
		return this.fullStated && super.isFresh();
	}
	
	@Override
	public void fromJson(JSONObject obj) {
		super.fromJson(obj);

		this.fullStated = obj.optBoolean("result04H_status_read", false);
		if(this.fullStated ){
			this.enabled = obj.optBoolean("hasIndoorTemp",false);
			this.faStatus = obj.optInt("fa_status", 0);
			// A missing indoor temperature resets to ResourceMapper.defaultTemperature, while a
			// missing back-wind value leaves backWindTemp as it was. A non-numeric string makes
			// Float.valueOf throw NumberFormatException.
			String str = obj.optString("indoorTemp","");
			if(!TextUtils.isEmpty(str)){
				this.indoorTemp=Float.valueOf(str);
			}else this.indoorTemp= ResourceMapper.defaultTemperature;
			String back = obj.optString("back_wind_temp","");
			if(!TextUtils.isEmpty(back)){
				this.backWindTemp = Float.valueOf(back);
			}
		}

	}
}
