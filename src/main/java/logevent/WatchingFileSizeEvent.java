package logevent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/** The log file being written and its size so far (bytes). */
public class WatchingFileSizeEvent {
    public File file;
    public long size;

    public static void post(File file, long size) {
        WatchingFileSizeEvent event = new WatchingFileSizeEvent();
        event.file = file;
        event.size = size;
        EventBus.getDefault().post(event);
    }
}
