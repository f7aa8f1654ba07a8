package app.util;

import java.io.File;
import java.io.IOException;

import util.HostInfoEvent;

/** File helpers of the upload screens. */
public class FileUtil {
    /** The file's bytes as Base64 (no line breaks) for an upload; null when the file cannot be read. */
    public static String encodeBase64(File file) {
        try {
            return HostInfoEvent.encodeFile(file);
        } catch (IOException | RuntimeException e) {
            DebugLog.logError("FileUtil", "encodeBase64 " + file + " " + e);
            return null;
        }
    }
}
