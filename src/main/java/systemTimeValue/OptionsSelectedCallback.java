package systemTimeValue;

/** Receives the option (e.g. the target device) once it is known or the user picked it. */
public interface OptionsSelectedCallback<T> {
    void onOptionsSelected(T option);
}
