package pinyin;

/**
 * Failure of a pinyin conversion (a name that can't be turned into its sort key).
 */
public class DataException extends RuntimeException {
    public DataException(String message) {
        super(message);
    }

    public DataException(Throwable cause) {
        super(cause);
    }
}
