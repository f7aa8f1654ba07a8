package app.heatpump;

public class ControlFrame extends PowerMeterState {
    public ControlFrame() {
        // The default state code is 7.
        super(7);
    }

    public ControlFrame(int value) {
        super(value);
    }
}
