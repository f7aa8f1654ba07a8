/*
 * Log message event stamped with the current time by post and postSticky before it is sent on the
 * default EventBus. toString renders it as "message-yyyy/MM/dd HH:mm:ss" using one shared
 * formatter.
 */
package event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogEvent {
    /**
     * Shared by every LogEvent. SimpleDateFormat keeps mutable state, so toString formats only
     * while holding a lock on it.
     */
    public static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public String message = "";
    public boolean sticky = false;
    public long timestamp = -1;

    public static void post(String message) {
        LogEvent logEvent = new LogEvent();
        logEvent.timestamp = new Date().getTime();
        logEvent.message = message;
        org.greenrobot.eventbus.EventBus.getDefault().post(logEvent);
    }

    /**
     * Unlike post, this sets sticky and hands the event to EventBus.postSticky instead of EventBus.post.
     */
    public static void postSticky(String message) {
        LogEvent logEvent = new LogEvent();
        logEvent.timestamp = new Date().getTime();
        logEvent.message = message;
        logEvent.sticky = true;
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(logEvent);
    }

    @Override
    public String toString() {
        DateFormat format = DATE_FORMAT;
        synchronized (format) {
            // A timestamp left at -1 formats as one millisecond before the epoch, in the local
            // time zone.
            return this.message + "-" + format.format(new Date(this.timestamp));
        }
    }
}
