package event;

/** Posted by the login screen when the user ticks or unticks the privacy agreement. */
public class ModeUtils {
    public final boolean agreed;

    public ModeUtils(boolean agreed) {
        this.agreed = agreed;
    }
}
