package core;

import account.Account;
import account.AccountManager;
import app.address.AddressInfo;

/**
 * The signed-in user as the sync service sees it: the account that AccountManager keeps and the
 * home that is open (AddressInfo.current), which new devices join.
 */
public class UserAccount {
    private static final UserAccount INSTANCE = new UserAccount();

    public static UserAccount getInstance() {
        return INSTANCE;
    }

    public Account getAccount() {
        return AccountManager.getInstance().getAccount();
    }

    /** The open home's id, -1 when no home is open. */
    public long getHomeId() {
        return AddressInfo.current != null ? AddressInfo.current.homeId : -1;
    }
}
