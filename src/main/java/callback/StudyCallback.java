package callback;

/** Lets a key-setting panel hand raw text typed by the user to its host, which sends it to the remote. */
public interface StudyCallback {
    boolean onSubmitText(String inputText);
}
