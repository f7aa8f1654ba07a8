/*
 * Represents a UART listen rule stored in the DeviceCard row fields: the home id goes in title,
 * the uid in extra, and the rule's action list, as JSON text, in subtitle. readFromJson fills
 * these from a server object, and insert adds the home and MAC columns. queryRules reads rows back
 * for a home and an optional MAC, and getActions parses subtitle into RuleAction entries.
 */
package app.device.command;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.address.ColumnNames;
import app.address.DeviceBase;
import com.melritor.app.kit.database.AddressProvider;

public class UartListenRule extends DeviceCard {
	public static final int HOME_INDEX = 13;
	/**
	 * HOME_INDEX 13 gives NEXT_INDEX 15 and MAC_INDEX 14. MAC_INDEX is fixed when the class
	 * initializes, so later writes to the non-final NEXT_INDEX do not move it.
	 */
	public static int NEXT_INDEX = HOME_INDEX + 2;

	public static final int MAC_INDEX = NEXT_INDEX - 1;

	public static final String BASE_SELECTION = DeviceBase.TABLE_NAME + " and " + ColumnNames.COLUMNS[HOME_INDEX]
			+ "=?";
	/**
	 * Adds a match on the MAC column, index 14, to the home match.
	 */
	public static final String SELECTION_WITH_UID = BASE_SELECTION + " and " + ColumnNames.COLUMNS[MAC_INDEX]
			+ "=?";
	public static final String SELECTION_WITH_INDEX_11 = BASE_SELECTION + " and " + ColumnNames.COLUMNS[11]
			+ "=?";

	private static final String DEVICE_TYPE = "Model:UartListenRuleObject";

	public String deviceMac = "";

	/**
	 * 规则类型
	 */
	public int ruleType = 0;

	public static class RuleAction {
		public String condition = "";

		public int actionType = 0;

		public String code = "";

		public String deviceName = "";

		/**
		 * 动作名
		 */
		public String actionName = "";

		public long deviceId = -1L;

		/**
		 * Returns null for empty text and for any malformed entry, which also drops entries
		 * already parsed, so callers must handle null. Missing fields take the defaults shown,
		 * with -1 for action_device_id.
		 */
		public static List<RuleAction> parseList(String json) {
			List<RuleAction> rules = null;

			if (!TextUtils.isEmpty(json)) {
				try {
					JSONArray array = new JSONArray(json);

					int length = array.length();
					rules = new ArrayList<>(length);

					for (int i = 0; i < length; i++) {
						JSONObject obj = array.getJSONObject(i);
						RuleAction action = new RuleAction();
						action.condition = obj.optString("condition", "");
						action.actionType = obj.optInt("action_type", 0);
						action.code = obj.optString("code", "");
						action.deviceName = obj.optString("action_device_name", "");
						action.actionName = obj.optString("action_name", "");
						action.deviceId = obj.optLong("action_device_id", -1L);

						rules.add(action);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}

			return rules;
		}

		/**
		 * Writes the keys that parseList reads, so a list of actions can be rebuilt from an array
		 * of these objects.
		 */
		public JSONObject toJson() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("condition", condition);
			obj.put("action_type", actionType);
			obj.put("code", code);
			obj.put("action_name", actionName);
			obj.put("action_device_id", deviceId);
			obj.put("action_device_name", deviceName);
			return obj;
		}

		@Override
		public String toString() {
			return deviceName + "--" + actionName;
		}
	}

	public UartListenRule() {
		typeName = DEVICE_TYPE;
	}

	/**
	 * A null or empty mac selects every rule of the home given in title; otherwise only rows with
	 * that MAC are selected. A null cursor gives an empty list, and the cursor is closed after
	 * reading.
	 */
	public static List<UartListenRule> queryRules(ContentResolver resolver, String uid, String title,
			String mac) {

		Cursor cursor = null;

		if (TextUtils.isEmpty(mac)) {
			cursor = resolver.query(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.COLUMNS, BASE_SELECTION,
					new String[] { uid, DEVICE_TYPE, title }, DeviceBase.DEF_SORT_ORDER);
		} else {
			cursor = resolver.query(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.COLUMNS, SELECTION_WITH_UID,
					new String[] { uid, DEVICE_TYPE, title, mac }, DeviceBase.DEF_SORT_ORDER);
		}

		if (cursor != null) {
			List<UartListenRule> rules = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				rules.add(DeviceBase.fromCursor(cursor, UartListenRule.class));
			}
			cursor.close();
			return rules;
		} else {
			return new ArrayList<>();
		}
	}

	@Override
	public boolean insert(ContentResolver resolver, ContentValues values) {
		ContentValues newValues = new ContentValues();
		if (values != null) {
			newValues.putAll(values);
		}
		// The home id kept in title goes to the home column, overwriting any caller value; the
		// caller's values object is copied and left unchanged.
		newValues.put(ColumnNames.COLUMNS[HOME_INDEX], title);
		newValues.put(ColumnNames.COLUMNS[MAC_INDEX], deviceMac);
		return super.insert(resolver, newValues);
	}

	@Override
	public void readFromJson(JSONObject obj) {
		title = obj.optString("home_id", "");
		extra = obj.optString("uid", "");
		deviceMac = obj.optString("device_mac", "");
		subtitle = obj.optString("rule", "");
		id = recordId = obj.optLong("record_id", -1);
		ruleType = obj.optInt("rule_type", 0);
	}

	/**
	 * Parses subtitle on each call, so every call returns a new list, or null where parseList
	 * returns null.
	 */
	public List<RuleAction> getActions() {
		return RuleAction.parseList(subtitle);
	}
}
