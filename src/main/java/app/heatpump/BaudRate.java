package app.heatpump;

public class BaudRate extends SensorReading {
    public float index = Float.MIN_VALUE;
    public float subIndex = Float.MIN_VALUE;
    public float tenthsValue1 = Float.MIN_VALUE;
    public float tenthsValue2 = Float.MIN_VALUE;
    public int baudRateIndex = 0;
    /**
     * Indexed by baudRateIndex; index 5 gives 9600.
     */
    public static final int[] BAUD_RATES = {300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 43000, 56000, 57600, 115200};

    public BaudRate() {
        super(12);
    }

    /**
     * The index is not range-checked; any value outside 0 to 11 throws.
     */
    public int getBaudRate() {
        return BAUD_RATES[this.baudRateIndex];
    }

    public BaudRate(int state) {
        super(state);
    }

    /** The first tenths reading (data bits row), one decimal; "" until a reply filled it. */
    public String getFirstText(boolean withUnit) {
        return tenthsValue1 == Float.MIN_VALUE ? "" : String.format("%.1f", tenthsValue1);
    }

    /** The second tenths reading (stop row), one decimal; "" until a reply filled it. */
    public String getSecondText(boolean withUnit) {
        return tenthsValue2 == Float.MIN_VALUE ? "" : String.format("%.1f", tenthsValue2);
    }
}
