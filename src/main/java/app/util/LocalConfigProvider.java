package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

import app.core.MainHandler;

/**
 * The HTTP client of the cloud requests (RequestHelper): sends the request string or the
 * parameters together with the signing parameters (uid, token) and reads the JSON answer into an
 * ApiResponse. With develop mode on (prefs develop_config: develop_mode_enable) and a cloud_host
 * "host:port" set, every cloud URL goes to http://cloud_host with the same path and query.
 */
public class LocalConfigProvider {
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /** The URL to fetch: the cloud URL, or the same path on the develop cloud_host. */
    public static String resolveUrl(String url) {
        MainHandler app = MainHandler.getInstance();
        if (app == null) {
            return url;
        }
        SharedPreferences prefs = app.getSharedPreferences("develop_config", Context.MODE_PRIVATE);
        String host = prefs.getString("cloud_host", "");
        if (!prefs.getBoolean("develop_mode_enable", false) || TextUtils.isEmpty(host)) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            rest += "?" + uri.getRawQuery();
        }
        return "http://" + host + rest;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** key=value&... of the parameters and the signing parameters, each value URL-encoded. */
    static String form(Map<String, String> map, RequestParams signing) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        if (signing != null) {
            for (Map.Entry<String, String> e : signing.params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    private static String join(String url, String query) {
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static ApiResponse answer(String text) {
        if (debug) {
            DebugLog.debugPrint("LocalConfigProvider", "answer " + text);
        }
        return ApiResponse.parse(text);
    }

    /** GET url?str (str: an already encoded query). */
    public static ApiResponse get(String url, String str, RequestParams signing) throws IOException {
        String query = str;
        String extra = form(null, signing);
        if (!TextUtils.isEmpty(extra)) {
            query = TextUtils.isEmpty(query) ? extra : query + "&" + extra;
        }
        return answer(AssetReader.read(AssetReader.get(join(resolveUrl(url), query), null)));
    }

    /** POST of str as the body, the signing parameters in the query. */
    public static ApiResponse post(String url, String str, RequestParams signing) throws IOException {
        return answer(AssetReader.read(AssetReader.connect("POST", join(resolveUrl(url), form(null, signing)), str,
                "application/x-www-form-urlencoded; charset=utf-8", null)));
    }

    public static ApiResponse getParams(String url, Map<String, String> map, RequestParams signing) throws IOException {
        return answer(AssetReader.read(AssetReader.get(join(resolveUrl(url), form(map, signing)), null)));
    }

    public static ApiResponse postParams(String url, Map<String, String> map, RequestParams signing) throws IOException {
        return answer(AssetReader.read(AssetReader.connect("POST", resolveUrl(url), form(map, signing),
                "application/x-www-form-urlencoded; charset=utf-8", null)));
    }
}
