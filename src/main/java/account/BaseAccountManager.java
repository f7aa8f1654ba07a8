package account;

/**
 * Keeps the account that is logged in. Each change refreshes the parameters that sign cloud
 * requests (refreshAuthParams).
 */
public abstract class BaseAccountManager {
    protected AccountInfo accountInfo;

    public synchronized void setUserInfo(AccountInfo info) {
        accountInfo = info;
        refreshAuthParams();
    }

    public synchronized AccountInfo getUserInfo() {
        return accountInfo;
    }

    public abstract void refreshAuthParams();
}
