/*
 * Meter state holding phase voltages, line voltages, currents, and reactive and apparent powers
 * for phases A-C.
 */
package app.heatpump;

/**
 * 电表 
 */
public class PowerMeterState extends ElectricalReadings {
	
	/**
	 * Every reading starts at Float.MIN_VALUE, the value ControllerHelper treats as unknown, so it
	 * shows as "--" until set.
	 */
	public float voltageA = Float.MIN_VALUE;
	public float voltageB = Float.MIN_VALUE;
	public float voltageC = Float.MIN_VALUE;
	public float currentA = Float.MIN_VALUE;
	public float currentB = Float.MIN_VALUE;
	public float currentC = Float.MIN_VALUE;
	public float voltageAB = Float.MIN_VALUE;
	public float voltageCB = Float.MIN_VALUE;
	public float voltageAC = Float.MIN_VALUE;
	public float reactivePowerA = Float.MIN_VALUE;
	public float reactivePowerB = Float.MIN_VALUE;
	public float reactivePowerC = Float.MIN_VALUE;
	public float apparentPowerA = Float.MIN_VALUE;
	public float apparentPowerB = Float.MIN_VALUE;
	public float apparentPowerC = Float.MIN_VALUE;
	
	public PowerMeterState(int deviceProtocol) {
		super(deviceProtocol);
	}
}
