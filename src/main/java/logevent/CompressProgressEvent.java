/*
 * Wraps one log file's gzip progress and posts it on the default EventBus in a single call.
 */
package logevent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/** Progress (0-100) of gzipping a captured log file. */
public class CompressProgressEvent {
    public File file;
    public int progress;

    /**
     * Builds a fresh event on each call, so no posted event is ever reused.
     */
    public static void post(File file, int progress) {
        CompressProgressEvent event = new CompressProgressEvent();
        event.file = file;
        event.progress = progress;
        EventBus.getDefault().post(event);
    }
}
