package data;

import account.Account;
import account.AccountManager;
import app.command.ControllerManager;

/** Reloads the signed-in account's devices and rooms from the local store into ControllerManager. */
public final class AccountDataManager {
    private static final AccountDataManager INSTANCE = new AccountDataManager();

    public static AccountDataManager getInstance() {
        return INSTANCE;
    }

    public void reload() {
        Account account = AccountManager.getInstance().getAccount();
        if (account != null) {
            ControllerManager.getInstance().reInitDeviceObjects(account);
            ControllerManager.getInstance().reInitRoomList(account);
        }
    }
}
