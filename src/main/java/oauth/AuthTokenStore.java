/*
 * Base for token providers kept in a static registry keyed by base URL. Each provider holds the
 * current AccessToken and the request settings, and subclasses supply obtainToken.
 */
package oauth;

import android.text.TextUtils;

import java.util.HashMap;

public abstract class AuthTokenStore implements TokenObtainer {
    public final static HashMap<String, AuthTokenStore> registeredProviders = new HashMap<>(10);
    private AccessToken accessToken;
    protected AccessTokenBuilder request;

    public static synchronized AuthTokenStore findProvider(String baseUrl) {
        return registeredProviders.get(baseUrl);
    }

    /**
     * A second registration for the same URL replaces the first; findProvider returns null for a
     * URL that was never registered.
     */
    public static synchronized void registerProvider(String baseUrl, AuthTokenStore provider) {
        registeredProviders.put(baseUrl, provider);
    }
    /**
     * Fails when no token or an empty access token is stored; otherwise returns this store.
     */
    public AuthTokenStore requestAccessToken() throws AuthNotImplementedException {
        AccessToken token = this.accessToken;
        if (token == null|| TextUtils.isEmpty(token.accessToken)) {
            throw new AuthNotImplementedException("requestAccessToken() not override");
        }
        return this ;
    }
    public AccessToken getAccessToken() {return accessToken;}
    public void setAccessToken(AccessToken accessToken) {this.accessToken =accessToken;}
    public void setRequest(AccessTokenBuilder request){this.request =request ;}
}
