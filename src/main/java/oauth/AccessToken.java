/*
 * Plain holder of an OAuth token's fields that round-trips through JSON under the keys expires_in,
 * expire_at, access_token, token_type and refresh_token.
 */
package oauth;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    public String accessToken ="";
    public String refreshToken ="";
    public String tokenType ="bearer";
    public long expiresIn=-1;
    /** When the token runs out (as the cloud gives it); 0 when the answer names no time. */
    public long expireAt;
    /**
     * Absent keys give 0 for the numbers and "" for the strings, so a missing token_type yields ""
     * rather than the "bearer" default, and a missing expires_in yields 0, not -1.
     */
    public static AccessToken fromJson(JSONObject jsonObject) {
        AccessToken token = new AccessToken();
        token.expiresIn = jsonObject.optLong("expires_in");
        token.expireAt = jsonObject.optLong("expire_at");
        token.accessToken =jsonObject.optString("access_token", "");
        token.tokenType =jsonObject.optString("token_type", "");
        token.refreshToken =jsonObject.optString("refresh_token", "");
        return token;
    }
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("expires_in", expiresIn);
        json.put("expire_at", expireAt);
        json.put("access_token", accessToken);
        json.put("token_type", tokenType);
        json.put("refresh_token", refreshToken);
        return json ;
    }
}
