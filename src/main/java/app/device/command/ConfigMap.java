/*
 * Keeps a string-to-string map loaded from a JSON object and reads it through synchronized typed
 * getters.
 */
package app.device.command;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ConfigMap {

	public HashMap<String, String> values = new HashMap<>();

	public ConfigMap() {

	}

	/**
	 * Integer.MIN_VALUE means the value is missing, empty or not a decimal integer, so a stored
	 * "-2147483648" cannot be told apart from a missing key.
	 */
	public synchronized int getInt(String key) {
		String value = values.get(key);
		if (!TextUtils.isEmpty(value)) {
			try {
				return Integer.valueOf(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return Integer.MIN_VALUE;
			}
		}
		return Integer.MIN_VALUE;
	}

	public synchronized int getIntOrDefault(String key, int defaultValue) {
		int value = getInt(key);
		if (value == Integer.MIN_VALUE) {
			value = defaultValue;
		}
		return value;
	}

	public synchronized String getString(String key) {
		String value = values.get(key);
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * Replaces all entries; every JSON value, numbers included, is stored in its string form.
	 */
	public synchronized void load(JSONObject obj) {
		values.clear();
		for (Iterator<String> iterator = obj.keys(); iterator.hasNext();) {
			String key = iterator.next();
			values.put(key, obj.optString(key, ""));
		}
	}
}
