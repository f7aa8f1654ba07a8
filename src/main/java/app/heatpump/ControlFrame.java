package app.heatpump;

public class ControlFrame extends PowerMeterState {
    public float activePowerA = Float.MIN_VALUE;
    public float activePowerB = Float.MIN_VALUE;
    public float activePowerC = Float.MIN_VALUE;
    public ControlFrame() {
        // The default state code is 7.
        super(7);
    }

    public ControlFrame(int value) {
        super(value);
    }
}
