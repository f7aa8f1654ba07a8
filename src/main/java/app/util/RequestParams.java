/*
 * Holds string request parameters in a public map together with a creation time in epoch
 * milliseconds, taken from the clock unless the caller passes one.
 */
package app.util;

import java.util.Date;
import java.util.HashMap;

/**
 * 带创建时间的键值对集合类
 */
public class RequestParams {

    private long createdAt = -1L;

    public static RequestParams now() {
        return new RequestParams(new Date().getTime());
    }

    public RequestParams() {
        this(new Date().getTime());
    }

    public RequestParams(long createdAt) {
        this.createdAt = createdAt;
    }

    public HashMap<String, String> params = new HashMap<>();

    /**
     * Returns the map rather than this object, so chained calls continue on the HashMap.
     */
    public HashMap<String, String> put(String key, String value) {
        params.put(key, value);
        return params;
    }

}
