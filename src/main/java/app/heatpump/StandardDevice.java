package app.heatpump;

/**
 * Uses type 4 by default; the behaviour all comes from ElectricalReadings.
 */
public class StandardDevice extends ElectricalReadings {

	public StandardDevice() {
		super(4);
	}
	public StandardDevice(int type) {
		super(type);
	}

}
