/*
 * Holds a cloud account's fields beyond those of AccountInfo and converts them between JSON, a
 * JSON object and a user_info row. fromJson builds an account from the login answer or a stored
 * row, and toJson writes the same keys back. toContentValues fills the row's columns, and
 * AccountManager adds the privileges column before inserting. save hands this object to
 * AccountManager, which replaces the stored row and tells its listeners. The static checks test
 * type, flag and level on any AccountInfo, and are false for one that is not an Account.
 */
package account;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account of the cloud with its type (1 and 5 are factory accounts), flags and level bits.
 * The current one is kept by AccountManager; save() stores it through the app's provider.
 */
public class Account extends AccountInfo {
    /** Columns of the account table: uid, pwd, name, mobile, type, flag, avatar, luntan name, luntan password, level, token, login time. */
    public static final String[] COLUMN_NAMES = {"uid", "pwd", "name", "mobile", "type", "flag", "avatarUrl", "luntanName", "luntanPwd", "level", "accessToken", "loginAt"};

    public int type;
    public int flag;
    /** Named rights of the account (e.g. "code_handler"), from the login answer. */
    public final List<String> privileges = new ArrayList<>();
    public int level;
    public String luntanName;
    public String luntanPwd;

    public static boolean hasType(AccountInfo account, int type) {
        return account instanceof Account && ((Account) account).type == type;
    }

    /**
     * Every bit of the mask must be set: mask 6 against flag 7 gives 7&6=6, true; against flag 2
     * gives 2&6=2, false. A mask of 0 is true for any Account.
     */
    public static boolean hasFlag(AccountInfo account, int flag) {
        return account instanceof Account && (((Account) account).flag & flag) == flag;
    }

    /**
     * Same all-bits test as hasFlag, applied to level.
     */
    public static boolean hasLevel(AccountInfo account, int level) {
        return account instanceof Account && (((Account) account).level & level) == level;
    }

    public static Account fromJson(JSONObject json) throws JSONException {
        Account account = new Account();
        // uid is the only required key; getString throws when it is missing, so a row or answer
        // without uid yields no account.
        account.uid = json.getString("uid");
        account.pwd = json.optString("pwd", "");
        account.name = json.optString("name", "");
        account.mobile = json.optString("mobile", "");
        account.type = json.optInt("type", 0);
        account.flag = json.optInt("flag", 0);
        account.level = json.optInt("level", 0);
        account.luntanName = json.optString("luntanName", "");
        account.luntanPwd = json.optString("luntanPwd", "");
        // Falls back to the "token" key, and then to "", when "accessToken" is absent.
        account.accessToken = json.optString("accessToken", json.optString("token", ""));
        // A missing login time counts as now, so a freshly parsed answer is stamped at parse time.
        account.loginAt = json.optLong("loginAt", System.currentTimeMillis());
        account.avatarUrl = json.optString("avatarUrl", json.optString("avatar", ""));
        JSONArray privileges = json.optJSONArray("privileges");
        if (privileges != null) {
            for (int i = 0; i < privileges.length(); i++) {
                account.privileges.add(privileges.optString(i));
            }
        }
        return account;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid).put("pwd", pwd).put("name", name).put("mobile", mobile)
                    .put("type", type).put("flag", flag).put("level", level)
                    .put("luntanName", luntanName).put("luntanPwd", luntanPwd)
                    .put("accessToken", accessToken).put("loginAt", loginAt)
                    .put("avatarUrl", avatarUrl).put("privileges", new JSONArray(privileges));
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one so callers need no try block.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public ContentValues toContentValues(ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        // Keys follow COLUMN_NAMES order. Privileges are not written here; AccountManager stores
        // them as JSON text in its own column.
        values.put(COLUMN_NAMES[0], uid);
        values.put(COLUMN_NAMES[1], pwd);
        values.put(COLUMN_NAMES[2], name);
        values.put(COLUMN_NAMES[3], mobile);
        values.put(COLUMN_NAMES[4], type);
        values.put(COLUMN_NAMES[5], flag);
        values.put(COLUMN_NAMES[6], avatarUrl);
        values.put(COLUMN_NAMES[7], luntanName);
        values.put(COLUMN_NAMES[8], luntanPwd);
        values.put(COLUMN_NAMES[9], level);
        values.put(COLUMN_NAMES[10], accessToken);
        values.put(COLUMN_NAMES[11], loginAt);
        return values;
    }

    /** Makes this the current account and keeps it across restarts. */
    public boolean save(ContentResolver resolver, ContentValues values) {
        // setUserInfo deletes the old row, inserts this one, sets id and notifies listeners. The
        // result is true whatever the insert returned.
        AccountManager.getInstance().setUserInfo(this);
        return true;
    }
}
