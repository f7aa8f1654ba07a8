/*
 * Fetches and caches app update information. getUrl gives the query address, and parseResponse
 * reads the returned JSON into release and debug VersionInfo objects. saveCachedInfo stores the
 * raw JSON and check time in SharedPreferences, and loadCachedInfo reads them back at
 * construction. The preferences file is named from appName plus a fixed suffix, so each app name
 * keeps its own cache. Release entries get mode 1 and debug entries mode 0.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alnorix.core.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {
    public Context context;

    public String appName;

    public SharedPreferences preferences;
    public VersionInfo releaseInfo;
    public VersionInfo debugInfo;
    public String responseJson = "";
    public File cacheFile = null;
    /**
     * -1 means no check time has been saved or parsed yet.
     */
    public long lastCheckTime = -1L;
    public String customUrl;
    public VersionChecker(Context c,String an) {
        appName = an;
        context = c;
        // The cache is loaded in the constructor, so a new instance already holds the last saved
        // versions.
        preferences = context.getSharedPreferences(appName + "_MultiChannel", Context.MODE_PRIVATE);
        loadCachedInfo();
    }
    public VersionChecker(Context c) {
        // Uses the package name as appName, which also names the preferences file and the default
        // query.
        this(c,c.getPackageName());
    }
    // 取得版本信息的格式化为文本形式
    public String describeVersion(VersionInfo vi) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        // The text holds the size line, the release-date line and a blank line, followed by the
        // note.
        sb.append(res.getString(R.string.msg_app_release_size, vi.size))
                .append("\n")
                .append(res.getString(R.string.msg_app_release_time, vi.releaseDate))
                .append("\n")
                .append("\n")
        ;
        sb.append(vi.note);
        return sb.toString();
    }
    public String getUrl() {
        // customUrl, when set, replaces the default query entirely, including its app parameter.
        return customUrl == null ? "https://updates.example/mobile/getVersion.ashx?app=" + appName : customUrl;
    }
    /** 解析返回的内容 ，初始化对象 */
    public void parseResponse(String response) {
        try {
            // lastCheckTime is set before parsing, so it advances even when the JSON is rejected.
            lastCheckTime = System.currentTimeMillis();
            JSONObject json = new JSONObject(response);
            // A missing key leaves the previous release or debug info in place rather than
            // clearing it.
            if (json.has("release")) {
                JSONObject vo = json.getJSONObject("release");
                releaseInfo = VersionInfo.parse(context, appName, vo);
                if (releaseInfo != null) {
                    releaseInfo.setMode(1);
                    releaseInfo.fetchTime = lastCheckTime;
                }
            }
            if (json.has("debug")) {
                JSONObject debugVi = json.getJSONObject("debug");
                debugInfo = VersionInfo.parse(context, appName, debugVi);
                if (debugInfo != null) {
                    debugInfo.setMode(0);
                    debugInfo.fetchTime = lastCheckTime;
                }
            }
            // Replaces the cached text (saved by saveCachedInfo) only once it parsed.
            responseJson = response;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both infos are cleared first, so an empty cache leaves them null while responseJson keeps
     * its current value.
     */
    public void loadCachedInfo() {
        releaseInfo = null;
        debugInfo = null;
        lastCheckTime = preferences.getLong("service_app_info_timestamp", -1);
        String serviceAppInfo = preferences.getString("key_ota_version_info", "");
        if (TextUtils.isEmpty(serviceAppInfo)) {
            return;
        }
        responseJson = serviceAppInfo;
        try {
            JSONObject json = new JSONObject(serviceAppInfo);
            if (json.has("release")) {
                JSONObject vo = json.getJSONObject("release");
                releaseInfo = VersionInfo.parse(context, appName, vo);
                if (releaseInfo != null) {
                    releaseInfo.setMode(1);
                    releaseInfo.fetchTime = lastCheckTime;
                }
            }
            if (json.has("debug")) {
                JSONObject debugVi = json.getJSONObject("debug");
                debugInfo = VersionInfo.parse(context, appName, debugVi);
                if (debugInfo != null) {
                    debugInfo.setMode(0);
                    debugInfo.fetchTime = lastCheckTime;
                }
            }
        } catch (JSONException e) {
            // Unlike parseResponse, corrupt cached JSON is rethrown as a RuntimeException, which
            // escapes the constructor.
            throw new RuntimeException(e);
        }
    }

    /**
     * commit writes synchronously and its result is ignored; until this runs, results from
     * parseResponse exist only in memory.
     */
    public void saveCachedInfo() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("service_app_info_timestamp", lastCheckTime);
        editor.putString("key_ota_version_info", responseJson);
        editor.commit();
    }

    @Override
    public String toString() {
        return "Find version " + responseJson;
    }
}
