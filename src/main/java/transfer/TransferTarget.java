package transfer;

/**
 * The channels a remote's codes are copied to by the room device screen's copy-send steps
 * (1 IR through RF433, 2 IR through 2.4G, 4 the 2.4G UART keys re-addressed, 5 BLE through 2.4G).
 */
public final class TransferTarget {
    private TransferTarget() {
    }

    /** The target's name for the log. */
    public static String nameOf(int target) {
        switch (target) {
            case 1:
                return "TARGET_RF433_IR";
            case 2:
                return "TARGET_2_4G_IR";
            case 4:
                return "TARGET_MODIFY_2_4G_UART";
            case 5:
                return "TARGET_2_4G_BLE";
            default:
                return "TARGET_" + target;
        }
    }
}
