package app.common.toast;

import android.text.TextUtils;

import account.AccountInfo;

/** Checks the app makes before it acts for the signed-in account. */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    /** An account that can act: one is there and it carries a user id. */
    public static boolean isAccountValid(AccountInfo account) {
        return account != null && !TextUtils.isEmpty(account.uid);
    }
}
