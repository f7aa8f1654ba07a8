/*
 * Gives singleton access to the private develop_config SharedPreferences file. init must be called
 * first, since preferences is null until then and every accessor uses it.
 */
package app.command;

import android.content.Context;
import android.content.SharedPreferences;

public class DevelopConfigManager {
    private static final DevelopConfigManager instance = new DevelopConfigManager();
    private Context context;
    private SharedPreferences preferences;

    private DevelopConfigManager(){

    }

    public static DevelopConfigManager getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getString(String key, String value) {
        return preferences.getString(key, value);
    }

    /**
     * Both writers commit synchronously and return whether the write was persisted. getPreferences
     * exposes the same object for direct edits.
     */
    public boolean putBoolean3(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean putString2(String key, String value) {

        return preferences.edit().putString(key, value).commit();
    }

    public void init(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("develop_config", Context.MODE_PRIVATE);
    }

}
