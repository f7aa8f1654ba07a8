package update;

/** Whether the app's self-update check runs (set at start from the device type). */
public class UpdateServiceConfig {
    public static volatile boolean enabled = true;
}
