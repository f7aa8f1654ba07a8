package account;

/**
 * The logged-in user as the cloud gives it: id, password (MD5, upper case) and the session's
 * access token with its login time (they sign each request, see AccountDatabaseManager).
 */
public class AccountInfo {
    public String uid;
    public String pwd;
    public String mobile;
    public String name;
    public String accessToken;
    public long loginAt;
    /** The avatar picture's address (from the login answer or after an upload). */
    public String avatarUrl;
    /** The row id of this user in the local user_info table (-1 = none). */
    public long id = -1;
}
