package cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A text kept in one file: read into {@link #content} by parseCache(), replaced by save(), removed by
 * clear(). Subclasses parse the text further in their own parseCache().
 */
public class FileCache {
    protected final File file;
    protected String content = "";

    public FileCache(String filePath) {
        this.file = new File(filePath);
    }

    /** Reads the file into content ("" when there is no file or it can't be read). */
    public void parseCache() {
        content = "";
        if (!file.exists()) {
            return;
        }
        byte[] buffer = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            content = new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A cache holds something once its file exists and is not empty. */
    public boolean isCacheValid() {
        return file.exists() && file.length() > 0;
    }

    /** Writes the text to the file and parses it. */
    public void save(String text) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        parseCache();
    }

    public void clear() {
        file.delete();
        content = "";
    }
}
