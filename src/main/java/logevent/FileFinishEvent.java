package logevent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/** A log file is finished (file), or making it failed (error, non-empty). */
public class FileFinishEvent {
    public File file;
    public String error;

    public static void post(File file, String error) {
        FileFinishEvent event = new FileFinishEvent();
        event.file = file;
        event.error = error;
        EventBus.getDefault().post(event);
    }
}
