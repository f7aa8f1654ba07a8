/*
 * Keeps a weather JSON response in a file, with one cache per home. WeatherCache builds on
 * FileCache: parseCache lets the base class parse first, then pulls the "showapi_res_body" object
 * from the inherited content into weatherBody, which getSection reads. needsRefresh uses the
 * file's modification time to decide when to fetch again. The nested WeatherCacheManager singleton
 * holds the request credentials and a shared map of per-home caches. fetchInto posts an encrypted
 * request and then saves or clears the given cache; it uses appCode and signKey, which stay empty
 * until setCredentials is called.
 */
package app.address;

import app.util.AssetReader;
import app.util.DateTimeUtils;
import app.util.DebugLog;
import app.util.Md5Util;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.MainHandler;
import app.util.DesEncryptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import cache.FileCache;

public class WeatherCache extends FileCache {
    public String homeId = "";
    /**
     * Null until a parse finds an object under "showapi_res_body", because optJSONObject returns
     * null when the key is absent or is not an object.
     */
    public JSONObject weatherBody;

    public WeatherCache() {
        // This constructor uses one fixed file in the app's external files root and does not split
        // by home, unlike caches made by getCacheFor.
        this(new File(MainHandler.getInstance().getExternalFilesDir(
                null),
                "weather_v1.bin").getAbsolutePath());
    }

    public WeatherCache(String filePath) {
        super(filePath);
    }

    public static WeatherCacheManager getManager() {
        return WeatherCacheManager.getInstance();
    }

    @Override
    public void parseCache() {
        // The base parse has to run first, because the JSON is read from the inherited content
        // field. If parsing fails, weatherBody keeps whatever value it had before.
        super.parseCache();

        try {
            JSONObject jsonObject = new JSONObject(content);
            weatherBody = jsonObject.optJSONObject("showapi_res_body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCacheValid() {
        return super.isCacheValid();
    }

    public JSONObject getSection(String key) {
        return weatherBody != null ? weatherBody.optJSONObject(key) : null;
    }

    public boolean needsRefresh() {
        // A missing file always counts as stale. Otherwise the cache is refetched when either
        // DateTimeUtils check passes; 1800000 ms is 30 minutes.
        if (file.exists()) {
            long lastModified = file.lastModified();
            return DateTimeUtils.isElapsedAtLeast(lastModified, 1800000) ||
                    DateTimeUtils.isDayDifferenceAtLeast(lastModified, 1);
        } else {
            return true;
        }
    }

    public static class WeatherCacheManager {
        private static final WeatherCacheManager INSTANCE = new WeatherCacheManager();
        public String appCode = "";
        public String signKey = "";

        // 最多保留10个家庭的天气缓存
        public static HashMap<String, WeatherCache> cache = new LinkedHashMap<String,
                WeatherCache>(20) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, WeatherCache> entry) {
                // After the 11th distinct home is put, size is 11 and the first-inserted entry is
                // removed, leaving 10. Only the map entry is dropped; nothing here deletes its
                // file.
                if (size() > 10) {
                    return true;
                }
                return super.removeEldestEntry(entry);
            }
        };

        private WeatherCacheManager() {
        }

        public static WeatherCacheManager getInstance() {
            return INSTANCE;
        }

        public WeatherCache getCurrentCache() {
            AddressInfo current = AddressInfo.current;
            // When no address is current, all callers share the "-1" key.
            return current != null ? getCacheFor(current.homeId + "") : getCacheFor("-1");
        }

        public WeatherCache getCacheFor(String homeId) {
            WeatherCache weatherCache = cache.get(homeId);
            if (weatherCache == null) {
                // The file name is the MD5 of "home_<id>_v1", kept under the "weather" external
                // subdirectory. The same homeId always yields the same path, even after its map
                // entry has been evicted.
                String fileName = Md5Util.md5("home_" + homeId + "_v1");
                weatherCache = new WeatherCache(new File(MainHandler.getInstance().getExternalFilesDir(
                        "weather"),
                        fileName + ".bin").getAbsolutePath());
                weatherCache.homeId = homeId;
                cache.put(homeId, weatherCache);
            }
            return weatherCache;
        }

        public void fetchInto(WeatherCache weatherCache) {
            final int title = 5;
            final String TAG = "AliWeatherCacheObject";

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("api", "gps");
                jsonObject.put("lat", -1);
                jsonObject.put("lng", -1);
                jsonObject.put("from", title);
                jsonObject.put("home_id", weatherCache.homeId);
                HashMap<String, String> httpParams = new HashMap<>();
                // The request JSON is DES-encrypted with signKey and sent as the single "para"
                // field of the posted JSON body.
                httpParams.put("para", DesEncryptor.encrypt(jsonObject.toString().getBytes(StandardCharsets.UTF_8), signKey));
                String string = AssetReader.read(AssetReader.post(appCode, new JSONObject(httpParams).toString(), null));
                DebugLog.debugPrint(TAG, "loadAliyunWeatherData() " + string);

                // An empty response clears the cache. A JSON or IO exception skips both save and
                // clear, so the existing file stays as it was.
                if (!TextUtils.isEmpty(string)) {
                    weatherCache.save(string);
                } else {
                    weatherCache.clear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void setCredentials(String appCode, String signKey) {
            this.appCode = appCode;
            this.signKey = signKey;
        }
    }
}
