package oauth;

/**
 * A third-party cloud account the app logs in to: login() fetches (and keeps) the access token,
 * getCacheKey() names the slot the token is saved under between runs.
 */
public interface OAuthApi {
    OAuthApi login() throws AuthServerException;

    String getCacheKey();

    AccessToken getAccessToken();

    void setAccessToken(AccessToken accessToken);
}
