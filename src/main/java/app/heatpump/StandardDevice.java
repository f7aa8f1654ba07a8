/*
 * Electrical readings device that adds apparent and reactive power; its default type is 4.
 */
package app.heatpump;

public class StandardDevice extends ElectricalReadings {
    public float apparentPower = Float.MIN_VALUE;
    public float reactivePower = Float.MIN_VALUE;

	public StandardDevice() {
		super(4);
	}
	public StandardDevice(int type) {
		super(type);
	}

}
