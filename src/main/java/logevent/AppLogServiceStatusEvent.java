package logevent;

/** AppLogService's state: 1 created, 2 started, 3 stopping (log capture ends). */
public class AppLogServiceStatusEvent {
    public int status = 1;
}
