/*
 * Builds request strings for the app's web services with UrlBuilder: a query made from JSON
 * encrypted by DesEncryptor, the version-check URL that FavorConfigImpl.getServerConfig extends
 * with a language parameter, and a chart page URL carrying account and home identifiers. It also
 * picks a random port in a fixed range. All methods are static and share no state.
 */
package app.common.toast;

import app.util.UrlBuilder;
import app.util.DesEncryptor;

import java.nio.charset.StandardCharsets;

import java.util.Random;

public class ApiUrls {
	
	/**
	 * Both branches encrypt the same UTF-8 bytes with the same key; encoded only chooses
	 * appendEncoded over append for adding the result.
	 */
	public static String buildEncryptedQuery(String paramJson, boolean encoded) {
		UrlBuilder builder = new UrlBuilder();
		if (encoded) {

            builder.appendEncoded(DesEncryptor.encrypt(paramJson.getBytes(StandardCharsets.UTF_8), "SECRET_KEY_PLACEHOLDER"));
		}else {
            builder.append(DesEncryptor.encrypt(paramJson.getBytes(StandardCharsets.UTF_8), "SECRET_KEY_PLACEHOLDER"));
		}
		return builder.toString();
	}


    /**
     * App版本更新链接
     * @param channel
     * @return
     */
    public static  String buildVersionUrl(String channel) {
        //获取版本更新
        UrlBuilder builder = new UrlBuilder("https://www.service.example/app");
        // The query string is opened here with '?', so callers add further parameters with a
        // leading '&', as getServerConfig does with lang.
        builder.append("/getversion.ashx?app=").append(channel);
        return builder.toString();
    }

	/**
	 * 返回4530到4540之间的随机数
	 * @return
	 */
	public static int randomPort(){
		Random random = new Random();
		// nextInt(11) yields 0 to 10, so the result runs from 4530 to 4540 inclusive; a fresh
		// Random is made on every call.
		return random.nextInt(11) + 4530;
	}

	public static String buildElectLineUrl(String userId, String password, String userinfo_id, String home_id, String admin_code) {
		// The base ends in '?', so the first parameter is written without '&' and each later one
		// starts with it.
		UrlBuilder builder = new UrlBuilder("https://www.service.example/api/html/echart/electLine.html?");
		builder.append("uid").append("=").append(userId)
		.append("&pwd").append("=").append(password)
		.append("&deviceinfo_userinfo_id=").append(userinfo_id)
		.append("&home_id").append("=").append(home_id)
		.append("&admin_code").append("=").append(admin_code);
		return builder.toString();
	}
}
