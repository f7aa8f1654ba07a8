package callback;

/** Lets a key-setting panel ask its host to show a prompt on the remote. */
public interface DeviceChangeListener {
    boolean showPromptDialog(String message);
}
