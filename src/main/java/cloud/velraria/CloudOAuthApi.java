package cloud.velraria;

import oauth.AccessTokenBuilder;
import oauth.AuthServerException;
import oauth.AuthTokenStore;
import oauth.TokenObtainer;

/**
 * A third-party cloud a device is read through: logs in with the platform account of the device's
 * OAuth info (AccessTokenBuilder accountId/accountPwd/clientId/platformId) and keeps the token it
 * got (AuthTokenStore). Subclasses implement login() and getFullStatus().
 */
public abstract class CloudOAuthApi extends AuthTokenStore implements CloudDeviceApi {
    protected final AccessTokenBuilder credentials;

    public CloudOAuthApi(AccessTokenBuilder credentials) {
        this.credentials = credentials;
        setRequest(credentials);
    }

    /** The key the token is kept under in the token preferences: platform, client and account. */
    public String getCacheKey() {
        if (credentials == null) {
            return "";
        }
        return credentials.platformId + "_" + credentials.clientId + "_" + credentials.accountId;
    }

    /** Called after a successful login(), before the token is used; nothing to do by default. */
    public void afterLogin() {
    }

    @Override
    public TokenObtainer obtainToken() throws AuthServerException {
        login();
        afterLogin();
        return this;
    }
}
