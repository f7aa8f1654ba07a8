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

    /** Active power of phases A/B/C ("--" for a phase not yet read). */
    public String getTitle() {
        return phaseText(activePowerA) + "/" + phaseText(activePowerB) + "/" + phaseText(activePowerC);
    }

    /** Reactive power of phases A/B/C. */
    public String getSubtitle() {
        return phaseText(reactivePowerA) + "/" + phaseText(reactivePowerB) + "/" + phaseText(reactivePowerC);
    }

    private static String phaseText(float value) {
        return value == Float.MIN_VALUE ? "--" : String.format("%.2f", value);
    }
}
