package alarm;

import app.util.PreferenceHelper;

/** The "alarm siren" switch of the settings page, kept in the default preferences. */
public class AcCheckView {
    static final String KEY = "alarm_siren_enabled";
    private static final AcCheckView INSTANCE = new AcCheckView();

    public static AcCheckView getInstance() {
        return INSTANCE;
    }

    public boolean isChecked() {
        return PreferenceHelper.getInstance().defaultPrefs.getBoolean(KEY, true);
    }

    public void setChecked(boolean checked) {
        PreferenceHelper.getInstance().defaultPrefs.edit().putBoolean(KEY, checked).apply();
    }
}
