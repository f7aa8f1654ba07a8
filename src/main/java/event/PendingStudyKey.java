package event;

/** The key a study host waits for: the key being learned (-1 = none) and its study type. */
public class PendingStudyKey {
    public int keyIndex = -1;
    public int studyType;
}
