/*
 * Models a custom rule tied to a home and a device MAC, with JSON arrays of conditions and
 * actions, and stores it as a row through the DeviceBase provider. readFromJson fills the fields
 * from a server object, taking conditions and actions from a nested "rule" JSON string. insert
 * writes the home, MAC, update time and uid into fixed column indexes, and queryRule and
 * deleteRule select rows by those columns. RalviMexAction and RalviMexCondition turn the raw
 * arrays into lists and back, using short keys such as "c", "d" and "e".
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

public class RalviMex extends DeviceBase {

	/**
	 * Column indexes into ColumnNames.COLUMNS: home 13, MAC 14, update time 15 and uid 16, with
	 * NEXT_INDEX set to 17 as the first index after them.
	 */
	public static final int HOME_INDEX = 13;
	public static final int MAC_INDEX = HOME_INDEX + 1;
	public static final int UPDATE_INDEX = MAC_INDEX + 1;
	public static int NEXT_INDEX = MAC_INDEX + 3;

	public static final int UID_INDEX = MAC_INDEX + 2;

	/**
	 * The argument arrays list uid and the type name ahead of the visible placeholders, so those
	 * two bind inside TABLE_NAME's text. Only the stored MAC is lowercased, so callers must pass a
	 * lowercase MAC.
	 */
	public static final String SELECTION_HOME_MAC = TABLE_NAME + " and " + ColumnNames.COLUMNS[HOME_INDEX]
			+ "=? and LOWER(" + ColumnNames.COLUMNS[MAC_INDEX] + ")=?";

	/**
	 * The MAC is compared exactly here, unlike the case-folded match in SELECTION_HOME_MAC.
	 */
	public static final String SELECTION_MAC = TABLE_NAME + " and " + ColumnNames.COLUMNS[MAC_INDEX] + "=?";

	private final static String RALVIMEX_OBJECT = "com.jalrolor.app.smartlink.model.RalviMexObject";

	public String uid = "";
	public String homeId = "";
	public String deviceMac = "";
	public String ruleName = "";
	public int enable = 0;
	public JSONArray conditions;
	public JSONArray actions;
	public String ruleId = "";
	public String updateTime = "";
	public int hasBind = 0;

	public long recordId = -1;
	/** Time (ms) a rule frame may take to be answered; 0 leaves the sender's default. */
	public long timeout = 0;

	/**
	 * 自定义规则动作结构
	 */
	public static class RalviMexAction {
		/** 设备的sid */
		public long deviceId = -1;

		/**
		 * 动作类型
		 */
		public int type = 0;

		/**
		 * 需要执行的控制指令
		 */
		public String code = "";

		/**
		 * 设备名称
		 */
		public String deviceName = "";

		/**
		 * 设备图标
		 */
		public String deviceIcon = "";

		/**
		 * 动作名称
		 */
		public String actionName = "";

		/**
		 * index is neither written by toJsonArray nor set by fromJson, which leaves it at -1; only
		 * clone carries it over.
		 */
		public int index = -1;

		public static RalviMexAction fromJson(JSONObject json) {
			RalviMexAction action = new RalviMexAction();
			action.type = json.optInt("e", 0);
			action.deviceId = json.optLong("device_id", 0);
			action.code = json.optString("code", "");
			action.deviceName = json.optString("device_name", "");
			action.deviceIcon = json.optString("device_icon", "");
			action.actionName = json.optString("action_name", "");
			return action;
		}

		/**
		 * Entries that are not JSON objects are skipped, so the list can be shorter than the
		 * array.
		 */
		public static List<RalviMexAction> listFromJson(JSONArray json) {
			int size = json.length();
			List<RalviMexAction> list = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				try {
					list.add(fromJson(json.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		/**
		 * Writes the same keys that fromJson reads, so a list round-trips with every field except
		 * index.
		 */
		public static JSONArray toJsonArray(List<RalviMexAction> list) throws JSONException {
			JSONArray json = new JSONArray();
			for (RalviMexAction action : list) {
				JSONObject obj = new JSONObject();
				obj.put("device_id", action.deviceId);
				obj.put("e", action.type);
				obj.put("code", action.code);
				obj.put("device_name", action.deviceName);
				obj.put("device_icon", action.deviceIcon);
				obj.put("action_name", action.actionName);
				json.put(obj);
			}
			return json;
		}

		@Override
		public RalviMexAction clone() {
			RalviMexAction action = new RalviMexAction();
			action.deviceId = deviceId;
			action.type = type;
			action.code = code;
			action.deviceName = deviceName;
			action.deviceIcon = deviceIcon;
			action.actionName = actionName;
			action.index = index;
			return action;
		}
	}

	/**
	 * 自定义规则条件结构
	 */
	public static class RalviMexCondition {
		/**
		 * 条件设备的sid
		 */
		public long deviceId = -1;

		/**
		 * 条件类型
		 */
		public int conditionType = 0;

		/**
		 * 设备条件的值
		 */
		public int conditionValue = 0;

		/**
		 * 时间
		 */
		public String time = "";

		/**
		 * 条件指令
		 */
		public String code = "";

		/**
		 * 设备名称
		 */
		public String deviceName = "";

		/**
		 * 设备图标
		 */
		public String deviceIcon = "";

		/**
		 * 条件名称
		 */
		public String conditionName = "";

		public int index = -1;

		/**
		 * Reads the key's first value, which must exist. An 18-character code starting "3000"
		 * yields the hex byte at characters 4 and 5, so "30001A…" gives 26; any other code gives
		 * 255, and a value that is not a code gives 0.
		 */
		public static int parseDeviceType(DeviceKey key) {

			if (key.values.get(0).type == DeviceKey.TYPE_CODE) {
				if (key.values.get(0).value.length() == 18 && key.values.get(0).value.startsWith("3000")) {
					return Integer.valueOf(key.values.get(0).value.substring(4, 6), 0x10);
				} else {
					return Integer.valueOf("ff", 16);
				}
			}
			return 0;
		}

		public static RalviMexCondition fromJson(JSONObject json) {
			RalviMexCondition condition = new RalviMexCondition();
			condition.conditionType = json.optInt("c", 0);
			condition.conditionValue = json.optInt("d", 0);
			condition.deviceId = json.optLong("device_id", 0);
			condition.time = json.optString("time", "");
			condition.code = json.optString("code", "");
			condition.deviceName = json.optString("device_name", "");
			condition.deviceIcon = json.optString("device_icon", "");
			condition.conditionName = json.optString("condition_name", "");
			return condition;
		}

		public static List<RalviMexCondition> listFromJson(JSONArray json) {
			int size = json.length();
			List<RalviMexCondition> list = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				try {
					list.add(fromJson(json.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		public static JSONArray toJsonArray(List<RalviMexCondition> list) throws JSONException {
			JSONArray json = new JSONArray();
			for (RalviMexCondition condition : list) {
				JSONObject obj = new JSONObject();
				obj.put("device_id", condition.deviceId);
				obj.put("d", condition.conditionValue);
				obj.put("c", condition.conditionType);
				obj.put("time", condition.time);
				obj.put("code", condition.code);
				obj.put("device_name", condition.deviceName);
				obj.put("device_icon", condition.deviceIcon);
				obj.put("condition_name", condition.conditionName);
				json.put(obj);
			}
			return json;
		}

		@Override
		public RalviMexCondition clone() {
			RalviMexCondition condition = new RalviMexCondition();
			condition.deviceId = deviceId;
			condition.conditionType = conditionType;
			condition.conditionValue = conditionValue;
			condition.time = time;
			condition.code = code;
			condition.deviceName = deviceName;
			condition.deviceIcon = deviceIcon;
			condition.conditionName = conditionName;
			condition.index = index;
			return condition;
		}
	}

	public RalviMex() {
		typeName = RALVIMEX_OBJECT;
	}

	/**
	 * A shallow copy: conditions, actions and json are shared references, so editing one copy's
	 * arrays changes the other copy's too.
	 */
	public static RalviMex copyOf(RalviMex rule) {
		RalviMex newRule = new RalviMex();
		newRule.id = rule.id;
		newRule.ruleId = rule.ruleId;
		newRule.json = rule.json;
		newRule.uid = rule.uid;
		newRule.homeId = rule.homeId;
		newRule.deviceMac = rule.deviceMac;
		newRule.ruleName = rule.ruleName;
		newRule.enable = rule.enable;
		newRule.conditions = rule.conditions;
		newRule.actions = rule.actions;
		newRule.updateTime = rule.updateTime;
		newRule.hasBind = rule.hasBind;
		newRule.recordId = rule.recordId;
		newRule.timeout = rule.timeout;
		return newRule;
	}

	public static int deleteRule(ContentResolver resolver, String uid, String deviceMac) {
		return resolver.delete(AddressProvider.ProviderUris.CONTENT_URI, SELECTION_MAC,
				new String[] { uid, RALVIMEX_OBJECT, deviceMac });
	}

	public static Cursor queryRule(ContentResolver resolver, String uid, String homeId, String deviceMac) {
		return resolver.query(AddressProvider.ProviderUris.CONTENT_URI, ColumnNames.COLUMNS, SELECTION_HOME_MAC,
				new String[] { uid, RALVIMEX_OBJECT, homeId, deviceMac }, null);
	}

	@Override
	public boolean insert(ContentResolver resolver, ContentValues values) {
		// The caller's values are copied into a new object and are not changed; the four rule
		// columns then overwrite any entries with the same names.
		ContentValues newValues = new ContentValues();
		if (values != null) {
			newValues.putAll(values);
		}

		newValues.put(ColumnNames.COLUMNS[HOME_INDEX], homeId);
		newValues.put(ColumnNames.COLUMNS[MAC_INDEX], deviceMac);
		newValues.put(ColumnNames.COLUMNS[UPDATE_INDEX], updateTime);
		newValues.put(ColumnNames.COLUMNS[UID_INDEX], uid);
		return super.insert(resolver, newValues);
	}

	@Override
	public void readFromJson(JSONObject obj) throws JSONException {
		ruleId = obj.optString("rule_id", "");
		homeId = obj.optString("home_id", "");
		uid = obj.optString("uid", "");
		deviceMac = obj.optString("device_mac", "");
		ruleName = obj.optString("rule_name", "");
		enable = obj.optInt("enbale", 0);
		id = obj.optLong("record_id", -1);

		// When "rule" is missing or empty, conditions and actions keep their earlier values and
		// are not cleared.
		String rule = obj.optString("rule", "");
		if (!TextUtils.isEmpty(rule)) {
			JSONObject ruleObj = new JSONObject(rule);
			conditions = ruleObj.optJSONArray("conditions");
			actions = ruleObj.optJSONArray("actions");
		}

		updateTime = obj.optString("update_time", "");
		hasBind = obj.optInt("has_bind", 0);
		recordId = obj.optLong("record_id", -1);
	}

	/**
	 * Prefers recordId when it is positive and falls back to id otherwise, so a recordId of 0 or
	 * -1 returns id; readFromJson fills both from record_id.
	 */
	public long getRecordId() {
		if (recordId > 0)
			return recordId;
		else
			return id;
	}
}
