package scanner;

import com.google.zxing.Result;

/** One scanned code of the scanner history: the decoded result and the text shown under it. */
public final class HistoryItem {
    private final Result result;
    private final String details;

    public HistoryItem(Result result, String details) {
        this.result = result;
        this.details = details;
    }

    public Result getResult() {
        return result;
    }

    public String getDetails() {
        return details;
    }
}
