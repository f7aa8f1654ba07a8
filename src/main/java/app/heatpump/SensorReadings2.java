/*
 * Sensor device state holding six single readings, two flow values and two optional reading
 * series.
 */
package app.heatpump;

public class SensorReadings2 extends IndexedDevice {
	/**
	 * Float.MIN_VALUE marks a reading as not yet received. The series arrays stay null until
	 * assigned.
	 */
	public float reading1 = Float.MIN_VALUE;
	public float reading2 = Float.MIN_VALUE;
	public float reading3 = Float.MIN_VALUE;
	public float reading4 = Float.MIN_VALUE;
	public float reading5 = Float.MIN_VALUE;
	public float reading6 = Float.MIN_VALUE;
	public float flow = Float.MIN_VALUE;
	public float instantFlow = Float.MIN_VALUE;
    /**
     * Readings in series form.
     */
	public float[] readingSeries1;
	/**
	 * Readings in series form, optional.
	 */
	public float[] readingSeries2;
	
	
	public SensorReadings2(int directionConst){
		super(directionConst);
		this.readingSeries1 = null;
		this.readingSeries2 = null;
		
	}
	
}
