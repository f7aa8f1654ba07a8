/*
 * Passes every call straight to the method of the same name in LocalConfigProvider, so its
 * requests and answers are identical to calling that class directly.
 */
package app.util;

import java.io.IOException;
import java.util.Map;

/**
 * The client of the request names that RequestHelper.requestTypes files as TYPE_GET/TYPE_GET_MAP:
 * the same HTTP exchange as LocalConfigProvider.
 */
public class LegacyKeyListBuilder {
    /**
     * str is sent as an already encoded query by get and as the raw body by post;
     * LocalConfigProvider adds the signing parameters.
     */
    public static ApiResponse get(String url, String str, RequestParams signing) throws IOException {
        return LocalConfigProvider.get(url, str, signing);
    }

    public static ApiResponse post(String url, String str, RequestParams signing) throws IOException {
        return LocalConfigProvider.post(url, str, signing);
    }

    public static ApiResponse getParams(String url, Map<String, String> map, RequestParams signing) throws IOException {
        return LocalConfigProvider.getParams(url, map, signing);
    }

    public static ApiResponse postParams(String url, Map<String, String> map, RequestParams signing) throws IOException {
        return LocalConfigProvider.postParams(url, map, signing);
    }
}
