package callback;

/** Result of a text sent to a device (the label printer): message, or connection up/down. */
public interface TextCallback {

    /** An empty message means the text went out. */
    void onResult(CharSequence message);

    /** The connection could not be made. */
    void onError();

    /** The connection is up. */
    void onDone();
}
