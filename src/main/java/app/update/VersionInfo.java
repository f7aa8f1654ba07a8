/*
 * Holds an update description built from one JSON object. parse fills version code, date,
 * importance, size, APK URL and note as required fields. The version name, md5, model and model
 * name are optional.
 */
package app.update;

import android.content.Context;

import app.util.UpdateInfoBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class VersionInfo.java
 * @see 更新信息
 *
 */
public class VersionInfo extends UpdateInfoBase {
    /**
     * Defaults to 1; VersionChecker sets 1 for release entries and 0 for debug entries.
     */
    public int mode = 1;

    @Override
    public void onDownloaded() {
    }

    @Override
    public void onInstalled() {
    }

    public void setMode(int i) {
        mode = i;
    }

    public VersionInfo(Context c, String pkg) {
        super(c, pkg);
    }
    static public VersionInfo parse(Context context, String packageName, JSONObject vo) {
        VersionInfo vi = null;
        // A missing required key stops filling at that field but still returns the object, so the
        // later fields keep their defaults.
        try {
            vi = new VersionInfo(context, packageName);
            vi.rawJson = vo.toString();
            vi.versionCode = vo.getInt("version");
            vi.releaseDate = vo.getString("date");
            vi.importance = vo.getInt("importance");
            vi.size = vo.getString("size");
            vi.apkUrl = vo.getString("apk");
            vi.note = vo.getString("note");
            // Without versionCodeName the numeric code is used as text, so version 42 becomes
            // "42".
            vi.versionCodeName = vo.optString("versionCodeName", String.valueOf(vi.versionCode));
            vi.md5 = vo.optString("md5", "");
            vi.model = vo.optString("model","");
            vi.modelName = vo.optString("model_name","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vi;
    }
}
