/*
 * A plain SensorReading whose no-argument constructor uses type code 30.
 */
package app.heatpump;

public class DefaultMeterState extends SensorReading {
    public DefaultMeterState() {
        this(30);
    }

    public DefaultMeterState(int type) {
        super(type);
    }
}
