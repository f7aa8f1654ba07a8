package logevent;

import app.util.DebugLog;

/** Log lines of the log-capture screens (they go to the debug log, which the capture records). */
public class FileLog {
    public static void log(String tag, String message) {
        DebugLog.logMessage(tag, message);
    }
}
