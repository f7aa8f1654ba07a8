package oauth;

/**
 * Plain holder for request parameters. responseType defaults to "code" and everything else is
 * empty until set.
 */
public class AccessTokenBuilder {
    public String clientId ="";
    public String clientSecret ="";
    public String responseType ="code";
    public String state ="";
    public String scope ="";
    public String redirectUri ="";
    public String grantType = "";
    /** The user's account on the third-party cloud, its password and the platform it belongs to. */
    public String accountId = "", accountPwd = "", platformId = "";
}
