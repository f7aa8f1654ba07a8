package account;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melritor.app.kit.database.AddressProvider;

import java.util.concurrent.CopyOnWriteArrayList;

import app.core.AccountDatabaseManager;
import app.core.MainHandler;

/**
 * The app's account manager: the logged-in account survives restarts, kept as the one row of the
 * store's user_info table (its _id is the account's id; the settings screens update its name and
 * avatar there), so isLoggedIn() is false until a login saved an account and again after logout().
 */
public class AccountManager extends AccountDatabaseManager {
    private static final String PREFS = "AccountManager";
    private static final String KEY_LAST_ACCOUNT = "last_account";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_ACCOUNT_ID = "account_id";
    public static final String DATABASE_NAME = "smartlink_account.db";

    /** Told when the account changes (login, logout). */
    public interface AccountListener {
        void onAccountChanged(AccountInfo account);
    }

    private final CopyOnWriteArrayList<AccountListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;

    public static synchronized AccountManager getInstance() {
        if (!(instance instanceof AccountManager)) {
            setInstance(new AccountManager());
        }
        return (AccountManager) instance;
    }

    /** Loads the saved account. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        Account account = null;
        try (Cursor row = this.context.getContentResolver().query(AddressProvider.Tables.USER_INFO_URI, null, null, null, null)) {
            if (row != null && row.moveToFirst()) {
                JSONObject json = new JSONObject();
                for (int i = 0; i < row.getColumnCount(); i++) {
                    json.put(row.getColumnName(i), row.getString(i));
                }
                json.put("privileges", new JSONArray(json.optString("privileges", "[]")));
                account = Account.fromJson(json);
                account.id = row.getLong(row.getColumnIndexOrThrow("_id"));
            }
        } catch (JSONException e) {
            account = null;
        }
        super.setUserInfo(account);
    }

    private Context context() {
        if (context == null && MainHandler.getInstance() != null) {
            context = MainHandler.getInstance();
        }
        return context;
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void setUserInfo(AccountInfo info) {
        super.setUserInfo(info);
        if (context() != null) {
            ContentResolver resolver = context().getContentResolver();
            resolver.delete(AddressProvider.Tables.USER_INFO_URI, null, null);
            if (info instanceof Account) {
                ContentValues row = ((Account) info).toContentValues(null);
                row.put("privileges", new JSONArray(((Account) info).privileges).toString());
                Uri saved = resolver.insert(AddressProvider.Tables.USER_INFO_URI, row);
                info.id = saved == null ? -1 : ContentUris.parseId(saved);
                if (!TextUtils.isEmpty(info.mobile)) {
                    prefs().edit().putString(KEY_LAST_ACCOUNT, info.mobile).apply();
                }
            }
        }
        for (AccountListener listener : listeners) {
            MainHandler.getInstance().runOnUiThread(() -> listener.onAccountChanged(info)); // listeners touch views; logout runs in a background task
        }
    }

    public boolean saveAccount(ContentResolver resolver, Account account) {
        return account.save(resolver, null);
    }

    public void logout() {
        setUserInfo(null);
    }

    public synchronized boolean isLoggedIn() {
        return accountInfo != null && !TextUtils.isEmpty(accountInfo.uid);
    }

    /** The context argument of the callers is not needed: the account is one for the app. */
    public boolean isLoggedIn(Context context) {
        return isLoggedIn();
    }

    public boolean isLogin() { return isLoggedIn(); }
    public boolean hasLogin() { return isLoggedIn(); }
    public boolean isSignedIn() { return isLoggedIn(); }
    public boolean hasAccount() { return isLoggedIn(); }
    public boolean hasAccount(Context context) { return isLoggedIn(); }

    /** True when logged in; otherwise the login screen is opened. */
    public boolean checkLogin(Context context) {
        if (isLoggedIn()) {
            return true;
        }
        MainHandler.getInstance().startLogin(context);
        return false;
    }

    public boolean requireLogin(Context context) {
        return checkLogin(context);
    }

    public synchronized Account getAccount() {
        return accountInfo instanceof Account ? (Account) accountInfo : null;
    }

    public Account getCurrentAccount() { return getAccount(); }
    public Account getAccountInfo() { return getAccount(); }
    public Account getAccountObject() { return getAccount(); }
    public Account getCurrent() { return getAccount(); }

    public synchronized String getUid() {
        return accountInfo == null ? "" : accountInfo.uid;
    }

    public String getUserId() { return getUid(); }

    public void addListener(AccountListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /** The account name typed at the last login, for the login form. */
    public void setLastAccount(String account) {
        prefs().edit().putString(KEY_LAST_ACCOUNT, account).apply();
    }

    public String getLastAccount() {
        return prefs().getString(KEY_LAST_ACCOUNT, "");
    }

    /** The login form starts without a password: only its MD5 is kept, never the typed text. */
    public String getLastPassword() {
        return "";
    }

    /** A registered account has logged in on this phone before (its name is kept for the login form). */
    public boolean hasPrivateAccount() {
        return !TextUtils.isEmpty(getLastAccount());
    }

    /** The logged-in account has a phone number bound to it (needed before devices are added). */
    public boolean hasBoundAccount(Context context) {
        Account account = getAccount();
        return isLoggedIn() && account != null && !TextUtils.isEmpty(account.mobile);
    }

    /** The logged-in account may use the function: one named by a privilege, or (null) any logged-in function. */
    public boolean isFunctionSupported(String privilege) {
        Account account = getAccount();
        if (!isLoggedIn() || account == null) {
            return false;
        }
        return privilege == null || account.privileges.contains(privilege);
    }

    /** The signed-in account may edit the current home: it owns it (a family sub-account does not), or no home is chosen yet. */
    public boolean hasEditPermission(Context context) {
        Account account = getAccount();
        if (!isLoggedIn() || account == null) {
            return false;
        }
        app.address.AddressInfo home = app.address.AddressInfo.current;
        return home == null || TextUtils.isEmpty(home.uid) || home.uid.equals(account.uid);
    }

    public void saveMobile(String mobile) {
        prefs().edit().putString(KEY_MOBILE, mobile).apply();
    }

    public String getSavedMobile() {
        return prefs().getString(KEY_MOBILE, getLastAccount());
    }

    public void saveAccountId(String accountId) {
        prefs().edit().putString(KEY_ACCOUNT_ID, accountId).apply();
    }

    public SQLiteDatabase openDatabase(Context context, boolean isReadable) {
        return getDatabase(context, isReadable);
    }

    @Override
    protected SQLiteDatabase createWriteDatabase(Context context) {
        return context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    @Override
    protected SQLiteDatabase createReadDatabase(Context context) {
        return createWriteDatabase(context);
    }
}
