/*
 * Models a CEC device and its place in a tree built from four-digit physical addresses, where each
 * level of the address names a port on the device above. Devices are created directly or by
 * fromJson, which recurses through the "child" array and links each node with addChild. toJson
 * writes the same keys back, so a tree round-trips. Parent lookup works on address strings:
 * getParentPhysicalAddress derives the parent's address and findParentDevice searches a subtree
 * for it. Logical addresses are hex strings resolved through logicalAddressMap, and vendor ids are
 * resolved through vendorNames.
 */
package com.jalrolor.app.smartlink.cc;

import app.util.ByteUtils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CecDevice {
	public enum LogicalAddress {
		TV(0, -1), Recording_Device_1(1, 1), Recording_Device_2(2, 2), Tuner_1(3, 1), 
		PLAYBACK_1(4, 1), Audio_System(5, -1), Tuner_2(6, 2), Tuner_3(7, 3), PLAYBACK_2(8, 2),
		Recording_Device_3(9, 3), Tuner_4(10, 4), PLAYBACK_3(11, 3), RESERVED_1(12, 1), RESERVED_2(13, 2),
		Specific_Use(14, -1), Unregistered(15, -1);
		
		/**
		 * -1 marks the types with no numbered instances (TV, Audio_System, Specific_Use,
		 * Unregistered); getMaxDevicesString turns it into an empty string.
		 */
		public int maxDevices;
		public int code;
		LogicalAddress(int code, int maxDevices) {
			this.code = code;
			this.maxDevices = maxDevices;
		}
		
		public String getLabel() {
			return ByteUtils.toPaddedHex2(code);
		}
	}
	/**
	 * Filled once from values(), so it holds the 16 codes 0 to 15; any other code looks up to
	 * null.
	 */
	public static final HashMap<Integer, LogicalAddress> logicalAddressMap = new HashMap();

	static {
		for (LogicalAddress addr : LogicalAddress.values()) {
			logicalAddressMap.put(addr.code, addr);
		}
	}
	/**
	 * Keys are six-character uppercase hex strings and lookup is an exact string match, so an id
	 * in another case finds no name.
	 */
	public static final HashMap<String, String> vendorNames = new HashMap();
	static {
		vendorNames.put("000039", "TOSHIBA");
		vendorNames.put("0000F0", "SAMSUNG");
		vendorNames.put("0005CD", "DENON");
		vendorNames.put("000678", "MARANTZ");
		vendorNames.put("000982", "LOEWE");
		vendorNames.put("0009B0", "ONKYO");
		vendorNames.put("000CB8", "MEDION");
		vendorNames.put("000CE7", "TOSHIBA");
		vendorNames.put("0010FA", "APPLE");
		vendorNames.put("001582", "PULSE EIGHT");
		vendorNames.put("001950", "HARMAN KARDON");
		vendorNames.put("001A11", "GOOGLE");
		vendorNames.put("0020C7", "AKAI");
		vendorNames.put("002467", "AOC");
		vendorNames.put("008045", "PANASONIC");
		vendorNames.put("00903E", "PHILIPS");
		vendorNames.put("009053", "DAEWOO");
		vendorNames.put("00A0DE", "YAMAHA");
		vendorNames.put("00D0D5", "GRUNDIG");
		vendorNames.put("00E036", "PIONEER");
		vendorNames.put("00E091", "LG");
		vendorNames.put("08001F", "SHARP");
		vendorNames.put("080046", "SONY");
		vendorNames.put("18C086", "BROADCOM");
		vendorNames.put("534850", "SHARP");
		vendorNames.put("6B746D", "VIZIO");
		vendorNames.put("8065E9", "BENQ");
		vendorNames.put("9C645E", "HARMAN KARDON");
	}

	/**
	 * Back-reference set by addChild and cleared by removeChild; clearChildren leaves it set on
	 * the children it drops.
	 */
	protected CecDevice parent;

	/**
	 * Created lazily by addChild or getChildren and stays null until then.
	 */
	private List<CecDevice> children;
	public String logicalAddress;
	public String physicalAddress;
	public String vendorId;
	public String osdName;
	/**
	 * -1 means no id; fromJson uses the same default when deviceId is absent.
	 */
	public long deviceId = -1;
	public String model = "";
	public String deviceName = "";
	public String brand = "";

	public CecDevice(String logicalAddress, String physicalAddress, String vendorId, String osdName) {
		this(logicalAddress, physicalAddress, vendorId, osdName, "");
	}

	public CecDevice(String logicalAddress, String physicalAddress, String vendorId, String osdName, String deviceName) {
		this.logicalAddress = logicalAddress;
		this.physicalAddress = physicalAddress;
		this.vendorId = vendorId;
		this.osdName = osdName;
		// An empty or null deviceName falls back to osdName.
		if (!TextUtils.isEmpty(deviceName)) {
			this.deviceName = deviceName;
		} else {
			this.deviceName = osdName;
		}
	}

	public static CecDevice fromJson(JSONObject json) throws JSONException {
		// getString throws JSONException if any of these four keys is missing, so they are
		// required; the other keys are optional.
		CecDevice device = new CecDevice(json.getString("logical_address"),
				json.getString("physical_address"), json.getString("vendor_id"),
				json.getString("osd_name"));
		// The next line overwrites the constructor's osdName fallback: with no device_name key,
		// deviceName becomes "", and getDisplayName then returns osdName instead.
		device.model = json.optString("model", "");
		 device.deviceName = json.optString("device_name", "");
		 device.deviceId = json.optLong("deviceId", -1L);
		 device.brand = json.optString("pinpai", "");
		// An empty pinpai value is replaced by the vendor name, which is itself "" for an unknown
		// vendorId.
		if (TextUtils.isEmpty(device.brand)) {
			device.brand = getVendorName(device.vendorId);
		}
		if (json.has("child")) {
			JSONArray childArray = json.getJSONArray("child");
			int childCount = childArray.length();
			device.children = new ArrayList(childCount);
			// Each child is parsed recursively and linked through addChild so its parent is set;
			// the loop returns once j reaches childCount, right away for an empty array, leaving
			// an empty list.
			for (int j = 0;; j++) {
				if (j >= childCount) {
					return device;
				}
				CecDevice child = fromJson(childArray.getJSONObject(j));
				device.addChild(child);
			}
		}
		return device;
	}

	public static String getMaxDevicesString(String logicalAddress) {
		// Example: "8" resolves to PLAYBACK_2 and gives "2", while "0" (TV) gives "".
		int maxDevices = findLogicalAddress(logicalAddress).maxDevices;
		if (maxDevices == -1) {
			return "";
		}
		return String.valueOf(maxDevices);
	}

	public static LogicalAddress findLogicalAddress(String logicalAddress) {
		// Parses the string as hex, so "B" gives 11; non-hex text throws NumberFormatException,
		// and a code above 15, e.g. "1F", yields null.
		int code = Integer.valueOf(logicalAddress, 16).intValue();
		return logicalAddressMap.get(Integer.valueOf(code));
	}

	// Clears the lowest non-zero digit of the physical address to get the parent's address
	public static String getParentPhysicalAddress(String physicalAddress) {
		// Expects at least four characters and checks from the last digit back, e.g. "1200" ->
		// "1000" and "1000" -> "0000"; "0000" is the root and returns "".
		if (physicalAddress.charAt(3) != '0') {
			return physicalAddress.substring(0, 3) + "0";
		}
		if (physicalAddress.charAt(2) != '0') {
			return physicalAddress.substring(0, 2) + "00";
		}
		if (physicalAddress.charAt(1) != '0') {
			return physicalAddress.substring(0, 1) + "000";
		}
		if (physicalAddress.charAt(0) != '0') {
			return "0000";
		}
		return "";
	}

	public static String getVendorName(String vendorId) {
		if (TextUtils.isEmpty(vendorId)) {
			return "";
		}
		String vendorName = vendorNames.get(vendorId);
		if (TextUtils.isEmpty(vendorName)) {
			return "";
		}
		return vendorName;
	}

	/**
	 * There is no duplicate check and no removal from a previous parent; the child's parent is
	 * simply replaced.
	 */
	public synchronized void addChild(CecDevice child) {
		if (this.children == null) {
			this.children = new ArrayList(10);
		}
		this.children.add(child);
		child.parent = this;
	}
	public static final Comparator<CecDevice> physicalAddressComparator = new Comparator<CecDevice>() {
		@Override
		public int compare(CecDevice first, CecDevice second) {
			// Plain string order; for equal-length uppercase hex addresses this matches numeric
			// order because '0'-'9' sort before 'A'-'F'.
			return first.physicalAddress.compareTo(second.physicalAddress);
		}
	};

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("device_name", deviceName);
		json.put("model", model);
		json.put("deviceId", deviceId);
		json.put("osd_name", osdName);
		json.put("logical_address", logicalAddress);
		json.put("physical_address", physicalAddress);
		json.put("vendor_id", vendorId);
		json.put("pinpai", brand);
		// The child key is written only for a non-empty list, and each child is serialized
		// recursively, matching what fromJson reads back.
		if ((children != null) && (children.size() > 0)) {
			JSONArray childArray = new JSONArray();
			Iterator childIterator = children.iterator();
			for (;;) {
				if (!childIterator.hasNext()) {
					json.put("child", childArray);
					return json;
				}
				CecDevice child = (CecDevice) childIterator.next();
				childArray.put(child.toJson());
			}
		}
		return json;
	}

	/**
	 * Builds the address of the child on port by filling the first zero digit after the last
	 * non-zero one, e.g. "1000" with 2 -> "1200", "0000" with 3 -> "3000". A device already at the
	 * third level returns "" because only four digits exist. port is appended with its decimal
	 * text, so it must be a single digit.
	 */
	public String getChildPhysicalAddress(int port) {
		char firstDigit = this.physicalAddress.charAt(0);
		char secondDigit = this.physicalAddress.charAt(1);
		char thirdDigit = this.physicalAddress.charAt(2);
		if (thirdDigit != '0') {
			return "";
		}
		if (secondDigit != '0') {
			return this.physicalAddress.substring(0, 2) + port + "0";
		}
		if (firstDigit != '0') {
			return this.physicalAddress.substring(0, 1) + port + "00";
		}
		// Reached only when the first three digits are zero, and only the root "0000" gets a
		// child, so an address like "0001" returns "".
		if ("0000".equals(this.physicalAddress)) {
			return port + "000";
		}
		return "";
	}

	public CecDevice findParentDevice(CecDevice device) {
		// The target is this device's parent address, not the argument's. The search starts at
		// device and goes depth-first, returning the first node whose address matches, or null
		// when this device is the root or nothing matches.
		String parentAddr = getParentPhysicalAddress(this.physicalAddress);
		if (TextUtils.isEmpty(parentAddr)) {
			return null;
		}
		if (device.physicalAddress.equals(parentAddr)) {
			return device;
		}
		// getChildren creates an empty list on each visited leaf, so the search allocates as a
		// side effect.
		Iterator<CecDevice> children = device.getChildren().iterator();
		while (children.hasNext()) {
			CecDevice result = findParentDevice(children.next());
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof CecDevice)) {
			CecDevice otherDevice = (CecDevice) other;
			// Equality uses only physicalAddress, osdName and vendorId; logical address,
			// deviceName, brand, model and children are ignored.
			if ((!otherDevice.physicalAddress.equals(this.physicalAddress))
					|| (!otherDevice.osdName.equals(this.osdName))
					|| (!otherDevice.vendorId.equals(this.vendorId))) {
				return false;
			}
			return true;
		}
		// Object.equals is identity, already ruled out above, so any other type gives false.
		return super.equals(other);
	}

	/**
	 * Returns the live list, so changes made through it skip synchronization and do not update
	 * parent links.
	 */
	public synchronized List<CecDevice> getChildren() {
		if (this.children == null) {
			this.children = new ArrayList(10);
		}
		return this.children;
	}

	public String getDisplayName() {
		if (!TextUtils.isEmpty(this.deviceName)) {
			return this.deviceName;
		}
		return this.osdName;
	}

	public synchronized CecDevice getParent() {
		return this.parent;
	}

	public String getParentAddress() {
		return getParentPhysicalAddress(this.physicalAddress);
	}

	public boolean hasPhysicalAddress() {
		return !TextUtils.isEmpty(this.physicalAddress);
	}

	public boolean isAudioSystem() {
		// Each is* check parses logicalAddress again through findLogicalAddress, so it throws for
		// non-hex text and returns false for an unknown code.
		LogicalAddress logicalAddr = findLogicalAddress(this.logicalAddress);
		return logicalAddr == LogicalAddress.Audio_System;
	}

	public boolean isPlayback() {
		LogicalAddress logicalAddr = findLogicalAddress(this.logicalAddress);
		return (logicalAddr == LogicalAddress.PLAYBACK_1) || (logicalAddr == LogicalAddress.PLAYBACK_2)
				|| (logicalAddr == LogicalAddress.PLAYBACK_3);
	}

	public boolean isReserved() {
		LogicalAddress logicalAddr = findLogicalAddress(this.logicalAddress);
		return (logicalAddr == LogicalAddress.RESERVED_1) || (logicalAddr == LogicalAddress.RESERVED_2);
	}

	public boolean isRecordingDevice() {
		LogicalAddress logicalAddr = findLogicalAddress(this.logicalAddress);
		if ((logicalAddr == LogicalAddress.Recording_Device_1) || (logicalAddr == LogicalAddress.Recording_Device_2)
				|| (logicalAddr == LogicalAddress.Recording_Device_3)) {
			return true;
		}
		return false;
	}

	public boolean isTv() {
		LogicalAddress logicalAddr = findLogicalAddress(this.logicalAddress);
		return logicalAddr == LogicalAddress.TV;
	}

	public String getKey() {
		// Example: vendorId "ABCDEF" with osdName "Player" gives "ABCDEF_Player"; without a vendor
		// id the key is empty.
		if (TextUtils.isEmpty(vendorId)) {
			return "";
		}
		return vendorId + "_" + osdName;
	}
	
	public String toString() {
		return "{physical_address:" + physicalAddress + ",osd_name:" + osdName + "}";
	}

	public synchronized void clearChildren() {
		// Empties the list but leaves each removed child's parent pointing here, unlike
		// removeChild.
		if (this.children != null) {
			this.children.clear();
		}
	}

	public synchronized void removeChild(CecDevice child) {
		if (this.children != null) {
			// The child's parent is cleared even when it was not in the list.
			this.children.remove(child);
			child.parent = null;
		}
	}
	
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
