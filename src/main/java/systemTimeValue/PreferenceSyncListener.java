package systemTimeValue;

/** A restore template hands the hub preferences it wants written (hex text); true when the command went out. */
public interface PreferenceSyncListener {
    boolean requestSyncPreferences(String preferencesData);
}
