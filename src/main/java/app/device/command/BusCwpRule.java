/*
 * Holds one bus protocol rule read from JSON: its name, index, type, icon and a list of
 * ProtocolAction entries, each pairing a register and command with parallel fromValues and
 * toValues arrays. readFromJson fills the rule and rebuilds the action list from the "actions"
 * string. findProtocolValue then uses that list to turn a received value back into its source
 * value. ProtocolQuery is a separate request holder that serializes only the fields that were set,
 * and insert stores the rule through the base class after adding the uid column.
 */
package app.device.command;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.address.ColumnNames;
import app.address.DeviceBase;
import app.util.DebugLog;

public class BusCwpRule extends DeviceBase {

	public BusCwpRule() {
		typeName = "com.jalrolor.app.smartlink.model.BusCWPObject";
	}

	public static class ProtocolAction {

		public String actionId = "";

		public String name = "";

		public String register = "";

		public String cmd = "06";

		public String crc = "01";

		public JSONArray fromValues = new JSONArray();
		public JSONArray toValues = new JSONArray();

		/**
		 * Pads a one-character actionId with a leading zero, so "5" becomes "05" and matches the
		 * two-digit ids passed to findProtocolValue.
		 */
		public static ProtocolAction fromJson(JSONObject jsonobject) {
			ProtocolAction action = new ProtocolAction();
			action.actionId = jsonobject.optString("actionId", "");
			if (action.actionId.length() == 1) {
				action.actionId = "0" + action.actionId;
			}
			action.name = jsonobject.optString("name", "");
			action.register = jsonobject.optString("register", "");
			action.cmd = jsonobject.optString("cmd", "");
			action.crc = jsonobject.optString("crc", "");
			action.fromValues = jsonobject.optJSONArray("fromValues");
			action.toValues = jsonobject.optJSONArray("toValues");
			return action;
		}
		
		public JSONObject toJson() throws JSONException{
			JSONObject obj = new JSONObject();
			obj.put("actionId", actionId);
			obj.put("name", name);
			obj.put("register", register);
			obj.put("cmd", cmd);
			obj.put("crc", crc);
			obj.put("fromValues", fromValues);
			obj.put("toValues", toValues);
			return obj;
		}
	}

	/**
	 * -1 marks a field as unset and toJson leaves such fields out, so a query with only
	 * protocolType set to 3 serializes to {"protocol_type":3}.
	 */
	public static class ProtocolQuery {
		public int modbusAddress = -1;
		public int protocolIndex = -1;
		public int protocolType = -1;
		public int register = -1;
		public int data = -1;
		public int dataCode = -1;
		public long deviceSid = -1;
		
		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			if (protocolType != -1) {
				json.put("protocol_type", protocolType);
			}
			if (protocolIndex != -1) {
				json.put("protocol_index", protocolIndex);
			}
			if (modbusAddress != -1) {
				json.put("modbus_address", modbusAddress);
			}
			if (register != -1) {
				json.put("register", register);
			}
			if (data != -1) {
				json.put("data", data);
			}
			if (dataCode != -1) {
				json.put("dataCode", dataCode);
			}
			if (deviceSid != -1) {
				json.put("deviceSid", deviceSid);
			}
			return json;
		}
	}

	@Override
	public boolean insert(ContentResolver resolver, ContentValues value) {
		if (value == null) {
			value = new ContentValues();
		}
		// Puts uid into the column at index 14 of ColumnNames.COLUMNS, overwriting any value the
		// caller put there; the caller's ContentValues object is changed in place.
		value.put(ColumnNames.COLUMNS[14], uid);
		return super.insert(resolver, value);
	}

	public String protocolName = "";

	public int protocolIndex = -1;

	public int protocolType = -1;

	public String protocolIcon = "";

	public List<ProtocolAction> actions = new ArrayList<ProtocolAction>(10);

	public int deviceProtocol = -1;

	public String uid = "";

	@Override
	public void readFromJson(JSONObject jsonobject) throws JSONException {
		super.readFromJson(jsonobject);
		id = jsonobject.optLong("record_id", -1L);
		uid = jsonobject.optString("uid", "");
		protocolName = jsonobject.optString("protocol_name", "");
		protocolIndex = jsonobject.optInt("protocol_index", -1);
		protocolType = jsonobject.optInt("protocol_type", -1);
		protocolIcon = jsonobject.optString("protocol_icon", "");
		deviceProtocol = jsonobject.optInt("device_protocol", -1);

		// Clears first so that a re-read replaces the actions instead of appending to them;
		// "actions" holds JSON text that is parsed here, and a missing or empty value leaves the
		// list empty.
		actions.clear();
		String actionsJson = jsonobject.optString("actions", "");
		if (!TextUtils.isEmpty(actionsJson)) {
			JSONArray jsonArray = new JSONArray(actionsJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				actions.add(ProtocolAction.fromJson(jsonArray.getJSONObject(i)));
			}
		}
	}

	/**
	 * Takes the first action with the given id and scans its toValues for a hex entry equal to
	 * data, returning the hex fromValues entry at the same position, or -1 if nothing matches. For
	 * toValues ["0A","1F"], fromValues ["01","02"] and data 31, "1F" parses to 31 at position 1,
	 * so the result is 2.
	 */
	public int findProtocolValue(String actionId, int data) {
		int toData = -1;
		for (BusCwpRule.ProtocolAction action : actions) {
			if (!action.actionId.equals(actionId)) {
				continue;
			}

			int length = action.toValues.length();
			for (int i = 0; i < length; i++) {
				try {
					int code = Integer.valueOf(action.toValues.getString(i), 0x10);
					if (code == data) {
						toData = Integer.valueOf(action.fromValues.getString(i), 0x10);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Stops after an action that matched; if the action had no matching value, later
			// actions with the same id are still searched.
			if (toData != -1) {
				break;
			}
		}

		DebugLog.debugPrint("BusCWPObject", "getProtocolFromValue protocol_index=" + protocolIndex
				+ ", actionId=" + actionId + ", toValue=" + data + ", find fromValue=" + toData);
		return toData;
	}
}
