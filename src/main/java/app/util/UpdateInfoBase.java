package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * One version offered by the update server (see app.update.VersionInfo.parse): its code and
 * name, date, importance (1 = the user must install it), size text, download address, release
 * note and MD5, and where its file is kept once downloaded.
 */
public abstract class UpdateInfoBase {
    public final Context context;
    public final String packageName;
    public String rawJson;
    public int versionCode;
    public String versionCodeName;
    public String releaseDate;
    public int importance;
    public String size;
    public String apkUrl;
    public String note;
    public String md5;
    public String model;
    public String modelName;
    /** When the answer holding this version was fetched (ms). */
    public long fetchTime = -1L;
    /** Where the download is kept; empty = the default file in the app's files folder. */
    public String filePath;

    protected UpdateInfoBase(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /** Called after the file was downloaded. */
    public abstract void onDownloaded();

    /** Called after the installer was started with the file. */
    public abstract void onInstalled();

    public File getFile() {
        if (filePath != null && filePath.length() > 0) {
            return new File(filePath);
        }
        File dir = context.getExternalFilesDir("update");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "update");
        }
        return new File(dir, packageName + "_" + versionCode + ".apk");
    }

    /** The values the update dialog reads by key: "service_app_info_importance" and "service_app_info_version". */
    public int getInt(String key, int defValue) {
        if ("service_app_info_importance".equals(key)) {
            return importance;
        }
        if ("service_app_info_version".equals(key)) {
            return versionCode;
        }
        return defValue;
    }

    /** This version is newer than the installed one of its package. */
    public boolean isNewerThanInstalled() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            return versionCode > pi.versionCode;
        } catch (Exception e) {
            return versionCode > 0;
        }
    }

    /** The server marks the version as one to install (importance above 0) and it is newer than the installed one. */
    public boolean isMustUpdate() {
        return importance > 0 && isNewerThanInstalled();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{versionCode=" + versionCode + ", name=" + versionCodeName + ", apk=" + apkUrl + "}";
    }
}
