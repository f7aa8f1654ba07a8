package logevent;

/** Asks AppLogService to start (watching = true) or stop capturing the log. */
public class LogWatchEvent {
    public final boolean watching;

    public LogWatchEvent(boolean watching) {
        this.watching = watching;
    }
}
