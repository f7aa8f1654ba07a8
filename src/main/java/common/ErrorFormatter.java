package common;

import app.core.MainHandler;
import app.util.RequestParams;

/**
 * Turns errors of cloud requests into text and holds the parameters (uid and token) that sign
 * each request; AccountDatabaseManager refreshes them when the account changes.
 */
public class ErrorFormatter {
    private static final ErrorFormatter INSTANCE = new ErrorFormatter();
    private RequestParams requestParams;

    public static ErrorFormatter getInstance() {
        return INSTANCE;
    }

    public String format(Throwable e) {
        MainHandler app = MainHandler.getInstance();
        if (app == null) {
            return String.valueOf(e);
        }
        return app.getErrorMessage(e);
    }

    public synchronized RequestParams getRequestParams() {
        return requestParams;
    }

    public synchronized void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }
}
