/*
 * Keeps one shared manager that must be set before it is read, lazily opens and caches a read
 * database and a write database through subclass factory methods, and pushes the signed-in
 * account's uid and a hashed token into the error formatter's request parameters. getInstance
 * throws until setInstance has run.
 */
package app.core;

import account.AccountInfo;
import account.BaseAccountManager;

import app.util.Md5Util;
import app.util.RequestParams;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import common.ErrorFormatter;

/**
 * 提供读、写数据库SQLiteDatabase 的实例
 */
public abstract class AccountDatabaseManager extends BaseAccountManager {

    public static AccountDatabaseManager instance;
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;

    /**
     * Throws instead of returning null, so a missing setInstance call fails at the first lookup.
     */
    public static synchronized AccountDatabaseManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("QADKAccountManager sub class must call setInstance() in Application.onCreate()");
        }
        return instance;
    }

    public static synchronized void setInstance(AccountDatabaseManager instance) {
        AccountDatabaseManager.instance = instance;
    }

    /**
     * 获取数据库实例，首次获取时创建
     */
    public synchronized SQLiteDatabase getDatabase(Context c, boolean isReadable) {
        // Each handle is created once per manager and reused; the lock stops two first callers
        // from creating two handles.
        if (isReadable) {
            if (readDatabase == null) {
                readDatabase = createReadDatabase(c);
            }
            return readDatabase;
        } else {
            if (writeDatabase == null) {
                writeDatabase = createWriteDatabase(c);
            }
            return writeDatabase;
        }
    }

    @Override
    public synchronized void refreshAuthParams() {
        RequestParams p = RequestParams.now();
        {
            // Both keys start blank, so with no account the formatter still gets the keys, with
            // empty values.
            p.put("uid", "");
            p.put("token", "");
            if (accountInfo != null) {
                p.put("uid", accountInfo.uid);
                // The token sent is the MD5 of accessToken and loginAt joined as strings, not the
                // access token itself.
                p.put("token", Md5Util.md5(accountInfo.accessToken + accountInfo.loginAt));
            }
        }
        ErrorFormatter.getInstance().setRequestParams(p);
    }

    @Override
    public synchronized void setUserInfo(final AccountInfo info) {
        // Adds only the monitor, so setting the user and refreshAuthParams never overlap on this
        // instance.
        super.setUserInfo(info);
    }


    protected abstract SQLiteDatabase createWriteDatabase(Context c);

    protected abstract SQLiteDatabase createReadDatabase(Context c);
}
