package callback;

/** Hands a value back to the code that asked for it (a picked address, "" for none, null on cancel). */
public interface ResultCallback<T, R> {
    R onResult(T result);
}
