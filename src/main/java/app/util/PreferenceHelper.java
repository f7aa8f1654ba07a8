/*
 * Singleton wrapper around two SharedPreferences stores: a private "first_launch" file and the
 * app's default preferences. Both are opened in init, which must run before any getter or setter,
 * or those calls hit null fields. The privacy flags live in defaultPrefs, where the popup flag
 * defaults to true and the agreement flag to false.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
	private static final PreferenceHelper instance = new PreferenceHelper();
	private Context context;

	public SharedPreferences firstLaunchPrefs;
	public SharedPreferences defaultPrefs;

	private PreferenceHelper() {
	}

	public static PreferenceHelper getInstance() {
		return instance;
	}

	public boolean isPrivacyAgreed() {
		return defaultPrefs.getBoolean("preferences_agreed_privacy_agreement", false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return defaultPrefs.getBoolean(key, defValue);
	}

	public boolean getFirstLaunchBoolean(String key, boolean defValue) {
		return firstLaunchPrefs.getBoolean(key, defValue);
	}

	public boolean isNeedPrivacyPopup() {
		// This key, including its trailing space, must match the one in setNeedPrivacyPopup, or
		// reads and writes go to different entries.
		return defaultPrefs.getBoolean("preferences_need_privacy_agreement_popup_window ", true);
	}

	public void clearFirstLaunch() {
		// commit writes synchronously, unlike the apply calls used by the privacy setters.
		firstLaunchPrefs.edit().clear().commit();
	}

	public void setNeedPrivacyPopup(boolean need_popup) {
		defaultPrefs.edit().putBoolean("preferences_need_privacy_agreement_popup_window ", need_popup).apply();
	}

	public void setPrivacyAgreed(boolean agreed) {
		defaultPrefs.edit().putBoolean("preferences_agreed_privacy_agreement", agreed).apply();
	}

	public boolean putBoolean(String key, boolean value) {
		// Returns commit's result, true when the write was stored; the privacy setters use apply
		// and return nothing.
		return defaultPrefs.edit().putBoolean(key, value).commit();
	}

	public void init(Context context) {
		this.context = context;
		// A separate file, so clearFirstLaunch wipes only
		// first-launch keys and leaves defaultPrefs untouched.
		firstLaunchPrefs = context.getSharedPreferences("first_launch", Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean putFirstLaunchBoolean(String key, boolean value) {
		return firstLaunchPrefs.edit().putBoolean(key, value).commit();
	}
}
