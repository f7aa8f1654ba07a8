/*
 * Wraps one private SharedPreferences file behind a process-wide singleton. init must run first,
 * because preferences stays null until then and every accessor dereferences it.
 */
package app.command;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.DebugLog;

public class AppPreferenceManager {
    private static final AppPreferenceManager instance = new AppPreferenceManager();
    private Context context;
    public SharedPreferences preferences;

    private AppPreferenceManager() {

    }

    public static AppPreferenceManager getInstance() {
        return instance;
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Writes one string with a synchronous commit and returns whether it was persisted. Both the
     * key and the value go to the debug log.
     */
    public boolean putString3(String key, String value) {
        DebugLog.debugPrint("MyAppPreferenceManager", "putString key=" + key + ", defValue=" + value);
        return preferences.edit().putString(key, value).commit();
    }

    public void init(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("app_setting_preference", Context.MODE_PRIVATE);
    }

}
