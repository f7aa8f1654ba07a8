package event;

/** A code was scanned: source = the request code of the screen that asked, content = the text, data = what was parsed from it (e.g. a device; the scan screen puts the zxing Result there), if anything. */
public class ScanCodeEvent {
    public int source;
    public String content;
    public Object data;
    /** The decoded result as the scan screen has it (display text), and the camera frame it was read from. */
    public Object rawResult;
    public android.graphics.Bitmap previewBitmap;
}
