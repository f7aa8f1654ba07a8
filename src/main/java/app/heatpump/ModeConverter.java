/*
 * Static tables that translate mode and direction codes from one numbering to another for the heat
 * pump classes.
 */
package app.heatpump;

public class ModeConverter extends ResourceMapper {
    /**
     * 1 and 3 swap, 2 stays 2, and anything else gives 0.
     */
    public static int toPumpMode(int value) {
        if (value == 1) {
            return 3;
        }
        if (value == 2) {
            return 2;
        }
        if (value == 3) {
            return 1;
        }
        return 0;
    }

    /**
     * Mirrors 0 to 3 (0 and 3 swap, 1 and 2 swap); any other value passes through unchanged, so 7
     * returns 7.
     */
    public static int reverseDirection(int direction) {
        if (direction == 0) {
            return 3;
        }
        if (direction == 1) {
            return 2;
        }
        if (direction == 2) {
            return 1;
        }
        return direction == 3 ? 0 : direction;
    }

    /**
     * Maps modes 0 to 7 to fan modes, sending both 1 and 7 to 11 and unknown modes to -1. With
     * auto set, results 4, 5 and 6 collapse to 4, so mode 5 gives 5 normally and 4 in auto.
     */
    public static int toFanMode(int mode, boolean auto) {
        int fanMode;
        if (mode == 0) {
            fanMode = 1;
        } else if (mode != 1) {
            if (mode == 2) {
                fanMode = 3;
            } else if (mode == 3) {
                fanMode = 4;
            } else if (mode == 4) {
                fanMode = 7;
            } else if (mode == 5) {
                fanMode = 5;
            } else if (mode == 6) {
                fanMode = 6;
            } else if (mode != 7) {
                fanMode = -1;
            } else {
                fanMode = 11;
            }
        } else {
            fanMode = 11;
        }
        if (!auto) return fanMode;
        if (fanMode != 5 && fanMode != 6) {
            if (fanMode != 4) {
                return fanMode;
            }
        }
        return 4;
    }
}
