package oauth;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    public String accessToken ="";
    public String refreshToken ="";
    public String tokenType ="bearer";
    /**
     * -1 marks an unset value. fromJson() gives 0 when expires_in is absent, because optLong
     * defaults to 0.
     */
    public long expiresIn=-1;
    /** When the token runs out (as the cloud gives it); 0 when the answer names no time. */
    public long expireAt;
    public static AccessToken fromJson(JSONObject jsonObject) {
        AccessToken p = new AccessToken();
        p.expiresIn = jsonObject.optLong("expires_in");
        p.expireAt = jsonObject.optLong("expire_at");
        p.accessToken =jsonObject.optString("access_token", "");
        // A missing token_type becomes "", not the "bearer" field default.
        p.tokenType =jsonObject.optString("token_type", "");
        p.refreshToken =jsonObject.optString("refresh_token", "");
        return p;
    }
    public JSONObject toJson() throws JSONException {
        JSONObject jp = new JSONObject();
        jp.put("expires_in", expiresIn);
        jp.put("expire_at", expireAt);
        jp.put("access_token", accessToken);
        jp.put("token_type", tokenType);
        jp.put("refresh_token", refreshToken);
        return jp ;
    }
}
