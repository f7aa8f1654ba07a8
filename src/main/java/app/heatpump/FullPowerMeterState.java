/*
 * Three-phase meter state that saves its second full-frame data to JSON, restores it, and can copy
 * those values from another instance. toJson and fromJson are a matched pair: the isFullStated2
 * flag is always written, and the hex string and twelve readings are written and read only when it
 * is true.
 */
package app.heatpump;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三相电表
 */
public class FullPowerMeterState extends PowerMeterState {
	
	/**
	 * Defaults the device type to 89.
	 */
	public FullPowerMeterState(){
		this(89);
	}

	public FullPowerMeterState(int type) {
		super(type);
	}

	/**
	 * Copy the state of a device to another instance.
	 * @param otherState
	 */
	public void copyFrom(FullPowerMeterState otherState){
		// Copies only the flag, the second hex string and the twelve readings that toJson also
		// saves. The reactive and apparent power fields and the DeviceState fields keep their
		// values.
		this.fullStated = otherState.fullStated;
		this.fullState2HexString = otherState.fullState2HexString;
		this.voltageAB = otherState.voltageAB;
		this.voltageCB = otherState.voltageCB;
		this.voltageAC = otherState.voltageAC;
		this.voltageA = otherState.voltageA;
		this.voltageB = otherState.voltageB;
		this.voltageC = otherState.voltageC;
		this.currentA = otherState.currentA;
		this.currentB = otherState.currentB;
		this.currentC = otherState.currentC;
		this.activePower = otherState.activePower;	
		this.voltageAux = otherState.voltageAux;
		this.currentAux = otherState.currentAux;
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject obj = super.toJson();
		obj.put("isFullStated2", fullStated);
		if(fullStated){
			obj.put("fullState2ByteHexString", fullState2HexString);
			obj.put("dianyaA_B", voltageAB);
			obj.put("dianyaC_B", voltageCB);
			obj.put("dianyaA_C", voltageAC);
			obj.put("dianyaA", voltageA);
			obj.put("dianyaB", voltageB);
			obj.put("dianyaC", voltageC);
			obj.put("dianliuA", currentA);
			obj.put("dianliuB", currentB);
			obj.put("dianliuC", currentC);
			obj.put("active_power", activePower);
			// voltageAux is stored under "power_factor" and currentAux under "frequency". fromJson
			// reads the same keys back into the same fields, so renaming a key on one side alone
			// stops it from being restored.
			obj.put("power_factor", voltageAux);
			obj.put("frequency", currentAux);
		
		}
		
		return obj;
	}
	
	@Override
	public void fromJson(JSONObject obj) {
		super.fromJson(obj);
	
		// When the flag is false or absent, the readings keep their current values. When it is
		// true, any missing key becomes -1.0 rather than the Float.MIN_VALUE unknown marker.
		this.fullStated = obj.optBoolean("isFullStated2", false);
		if(this.fullStated){
			
			this.fullState2HexString = obj.optString("fullState2ByteHexString","");
	
			this.voltageAB = (float) obj.optDouble("dianyaA_B",-1.0);
			this.voltageCB= (float) obj.optDouble("dianyaC_B",-1.0);
			this.voltageAC= (float) obj.optDouble("dianyaA_C",-1.0);
		
			this.voltageA = (float) obj.optDouble("dianyaA",-1.0);
			this.voltageB = (float) obj.optDouble("dianyaB",-1.0);
			this.voltageC = (float) obj.optDouble("dianyaC",-1.0);
			this.currentA =(float) obj.optDouble("dianliuA",-1.0);
			this.currentB = (float) obj.optDouble("dianliuB",-1.0);
			this.currentC = (float) obj.optDouble("dianliuC",-1.0);
			this.currentAux = (float) obj.optDouble("frequency",-1.0);
			this.activePower = (float) obj.optDouble("active_power",-1.0);	
			this.voltageAux = (float) obj.optDouble("power_factor",-1.0);
		}
		
	}
}
