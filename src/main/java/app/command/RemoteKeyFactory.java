/*
 * Builds lists of DeviceKey command objects from a device serial string, with one static builder
 * per device or remote layout. Every DeviceKey created here gets a keyIndex, a name and exactly
 * one KeyValue. That KeyValue's value is a text command: an optional prefix from
 * RF433Helper.getCode, then the serial plus a per-key code. In most builders that text is passed
 * through RF433Helper.reverseBytesBits, RF433Helper.buildRfFrame or RfDataBuilder.buildRfData.
 * Names and per-key codes come from Android string and string-array resources read through
 * SmartLinkApplication.current(), so the application object must exist before any builder runs.
 * Nothing is kept between calls, and HEX_DIGITS is the only shared field.
 */
package app.command;

import com.jalrolor.app.smartlink.R;

import app.common.toast.SmartLinkApplication;
import app.device.command.DeviceKey;
import app.util.DebugLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so callers need no instance. Each builder allocates a new ArrayList
 * per call, so the caller owns the returned list and may modify it.
 */
public class RemoteKeyFactory {
	
	/**
	 * Lowercase hex digits indexed by their value, so HEX_DIGITS[3] is "3". The button builders
	 * use it to append one per-key digit to the serial before framing.
	 */
	public static final String[] HEX_DIGITS = new String[] {
		"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"	
	};
	
	/**
	 * 生成433扫描设备的蓝牙指令对象列表
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> createRf433ScanKeys(String sn) {
		
		// Capacity 2 matches the two keys added below. The prefix is fetched once and shared by
		// both values.
		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(2);
		String prefix = RF433Helper.getCode(6);
		
		DeviceKey d0 = new DeviceKey();
		// Close uses keyIndex 3 and open uses 5. createRf433ScanKeysAlt keeps the same indices and
		// names and differs only in prefix and codes.
		d0.keyIndex = 3;
		d0.name = SmartLinkApplication.current().getResources().getString(R.string.rf433_scan_close);
		
		// The KeyValue is added to d0.values before its fields are filled. This works because the
		// list stores the object reference, so the assignments below are seen through d0.
		DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		// Only the serial plus the code character goes through reverseBytesBits; the prefix is
		// prepended untouched afterwards. For sn "1a2b" the reversed input is "1a2bd".
		kv.value = prefix + RF433Helper.reverseBytesBits(sn +"d");
		// Every builder logs under this same tag, so one log filter shows all generated values.
		DebugLog.debugPrint("RF433ScanCodeHelper", "genRf433Keys value "+kv.value);
		deviceKeys.add(d0);
		
		DeviceKey d1 = new DeviceKey();
		d1.keyIndex = 5;
		d1.name = SmartLinkApplication.current().getResources().getString(R.string.rf433_scan_open);
		
		// Reassigning kv to a fresh object leaves d0's KeyValue intact. Reusing the old object
		// here would overwrite the close command.
		kv = new DeviceKey.KeyValue();
		d1.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		// Open differs from close only in the code character, "5" instead of "d".
		kv.value = prefix + RF433Helper.reverseBytesBits(sn +"5");
		DebugLog.debugPrint("RF433ScanCodeHelper", "genRf433Keys value "+kv.value);
		deviceKeys.add(d1);
		return deviceKeys;
	}


	/**
	 * 生成433扫描设备(另一种编码)的蓝牙指令对象列表
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> createRf433ScanKeysAlt(String sn) {
		
		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(2);
		// Uses getCode(10) instead of getCode(6), with code "8" for close and "4" for open.
		// Everything else matches createRf433ScanKeys.
		String prefix = RF433Helper.getCode(10);
		
		DeviceKey d0 = new DeviceKey();
		d0.keyIndex = 3;
		d0.name = SmartLinkApplication.current().getResources().getString(R.string.rf433_scan_close);
		
		DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		kv.value = prefix + RF433Helper.reverseBytesBits(sn +"8");
		DebugLog.debugPrint("RF433ScanCodeHelper", "genRf433Keys value "+kv.value);
		deviceKeys.add(d0);
		
		DeviceKey d1 = new DeviceKey();
		d1.keyIndex = 5;
		d1.name = SmartLinkApplication.current().getResources().getString(R.string.rf433_scan_open);
		
		kv = new DeviceKey.KeyValue();
		d1.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		kv.value = prefix + RF433Helper.reverseBytesBits(sn +"4");
		DebugLog.debugPrint("RF433ScanCodeHelper", "genRf433Keys value "+kv.value);
		deviceKeys.add(d1);
		return deviceKeys;
	}
	
	/**
	 * 生成19.4插座设备的蓝牙指令对象列表
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getSocket19_4DeviceKeys(String sn) {
		// Capacity 20 is only a sizing hint; the method adds 15 keys, and their keyIndex values
		// are all distinct.
		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(20);
		
		DeviceKey.KeyValue kv = null;	
		// Both arrays are indexed up to [5] below, so each resource needs at least six entries or
		// an ArrayIndexOutOfBoundsException is thrown. Extra entries are ignored.
		String[] controlAll = SmartLinkApplication.current().getResources().getStringArray(R.array.bluetooth_config_19_4_socket_control_all);
		String[] controlPanel = SmartLinkApplication.current().getResources().getStringArray(R.array.bluetooth_config_19_4_socket_control_panel);
		
		// 序列号只取前4位
		String key0 = "";
		// A null sn throws NullPointerException here. For "123456" key0 is "1234", while a serial
		// of four or fewer characters, such as "12", is used whole, so the data passed on gets
		// shorter.
		if(sn.length() > 4) {
			key0 = sn.substring(0, 4);
		} else {
			key0 = sn;
		}
		
		//开
		DeviceKey d0 = new DeviceKey();
		d0.keyIndex = 1;
		d0.name = SmartLinkApplication.current().getResources().getString(R.string.mi_gateway_turn_on);
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		// Each command is key0 followed by a two-character code, passed to buildRfData with false.
		// For sn "ABCD99" this key passes "ABCDFF", and the off key below passes "ABCDCF".
		kv.value = RfDataBuilder.buildRfData(key0 + "FF", false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		
		//关
		d0 = new DeviceKey();
		d0.keyIndex = 2;
		d0.name = SmartLinkApplication.current().getResources().getString(R.string.mi_gateway_turn_off);
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + "CF", false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		
		//面板解锁
		d0 = new DeviceKey();
		d0.keyIndex = 17;
		d0.name = SmartLinkApplication.current().getResources().getString(R.string.mi_gateway_panel_unlock);
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + "3F", false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		
		//按键对应数据
		String key = "";
		//插座1
		key = "C0";
		// From here on d0, kv and key are reassigned for each button. The list already holds the
		// previous objects, so nothing is lost.
		d0 = new DeviceKey();
		d0.keyIndex = 7;
		// Names follow the array order, but keyIndex does not: the six panel keys use 7, 8, 3, 4,
		// 13 and 16. The list order follows these blocks, not keyIndex.
		d0.name = controlPanel[0];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		//插座2
		key = "30";
		d0 = new DeviceKey();
		d0.keyIndex = 8;
		d0.name = controlPanel[1];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		//插座3
		key = "F0";
		d0 = new DeviceKey();
		d0.keyIndex = 3;
		d0.name = controlPanel[2];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		
		//插座4
		key = "FC";
		d0 = new DeviceKey();
		d0.keyIndex = 4;
		d0.name = controlPanel[3];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		//插座5
		key = "03";
		d0 = new DeviceKey();
		d0.keyIndex = 13;
		d0.name = controlPanel[4];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		
		//插座6
		key = "C3";
		d0 = new DeviceKey();
		d0.keyIndex = 16;
		d0.name = controlPanel[5];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		
		//全部控制按键1
		key = "0C";
		// The six all-control keys take controlAll[0] to controlAll[5] with keyIndex 9, 10, 5, 6,
		// 14 and 18.
		d0 = new DeviceKey();
		d0.keyIndex = 9;
		d0.name = controlAll[0];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		//全部控制按键2
		key = "CC";
		d0 = new DeviceKey();
		d0.keyIndex = 10;
		d0.name = controlAll[1];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		//全部控制按键3
		key = "3C";
		d0 = new DeviceKey();
		d0.keyIndex = 5;
		d0.name = controlAll[2];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		//全部控制按键4
		key = "33";
		d0 = new DeviceKey();
		d0.keyIndex = 6;
		d0.name = controlAll[3];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		//全部控制按键5
		key = "F3";
		d0 = new DeviceKey();
		d0.keyIndex = 14;
		d0.name = controlAll[4];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		//全部控制按键6
		key = "0F";
		d0 = new DeviceKey();
		d0.keyIndex = 18;
		d0.name = controlAll[5];
		
		kv = new DeviceKey.KeyValue();
		d0.values.add(kv);
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.SOCKET_FORMAT;
		kv.value = RfDataBuilder.buildRfData(key0 + key, false);
		DebugLog.debugPrint("RF433ScanCodeHelper", "get19_4SocketDeviceKeyObjectList value "+kv.value);
		deviceKeys.add(d0);
		
		return deviceKeys;
	}
	
	/**
	 * 生成DY电机设备的蓝牙指令对象列表
	 * 
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getDyDianjiDeviceKeys(String sn) {
		// Each entry must have the form "index:name:code". Fewer than three fields after
		// split(":") throws ArrayIndexOutOfBoundsException, a non-numeric index throws
		// NumberFormatException, and a name containing ':' shifts the code field.
		String[] cmdKeyList = SmartLinkApplication.current().getResources().getStringArray(R.array.bluetooth_config_dydianji_keys);

		// Both prefixes are fetched once per call and shared by all keys.
		String prefix = RF433Helper.getCode(3);
		String prefix_stop = RF433Helper.getCode(2);

		// One key is made per entry, so the capacity is exact and the list keeps the resource
		// order.
		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(cmdKeyList.length);

		for (String keyCMD : cmdKeyList) 
		{
			String[] keyCmdInfo = keyCMD.split(":");

			DeviceKey d0 = new DeviceKey();
			d0.keyIndex = Integer.valueOf(keyCmdInfo[0]);
			d0.name = keyCmdInfo[1];

			DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
			d0.values.add(kv);
			kv.type = DeviceKey.DEFAULT_TYPE;
			kv.format = DeviceKey.DEFAULT_FORMAT;
			// The serial and code are joined as plain text. For sn "A1B2" and entry "6:Stop:03"
			// the value is getCode(2) followed by "A1B203".
			String macKey = sn + keyCmdInfo[2];
			// The key with index 6 uses the stop prefix, RF433Helper.getCode(2); every other key
			// uses getCode(3). Unlike the 433 builders, sn plus the key code is not bit-reversed.
			if (d0.keyIndex == 6) {
				kv.value = prefix_stop + macKey;
			} else {
				kv.value = prefix + macKey;
			}
			DebugLog.debugPrint("RF433ScanCodeHelper",
					"getDYDianjiDeviceKeyObjectList value " + kv.value);
			deviceKeys.add(d0);
		}
		return deviceKeys;
	}

	/**
	 * 生成433扫描设备的蓝牙指令对象列表
	 * 
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> createRf433KeysFromArray(String sn) {

		String[] xmlOrders = SmartLinkApplication.current().getResources().getStringArray(R.array.bluetooth_config_432_keys);

		// Uses the same prefix and the same reverseBytesBits step as createRf433ScanKeys. Entries
		// with codes "d" and "5" are therefore built the same way that method builds its two keys,
		// but here the keys come from the resource array.
		String prefix = RF433Helper.getCode(6);

		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(xmlOrders.length);

		for (String keyCMD : xmlOrders) {
			
			String[] keyCmdInfo = keyCMD.split(":");

			DeviceKey d0 = new DeviceKey();
			// keyIndex is parsed as a decimal number, so "07" becomes 7 and "0x7" throws
			// NumberFormatException.
			d0.keyIndex = Integer.valueOf(keyCmdInfo[0]);
			d0.name = keyCmdInfo[1];

			DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
			d0.values.add(kv);
			kv.type = DeviceKey.DEFAULT_TYPE;
			kv.format = DeviceKey.DEFAULT_FORMAT;
			kv.value = prefix+ RF433Helper.reverseBytesBits(sn + keyCmdInfo[2]);
			DebugLog.debugPrint("RF433ScanCodeHelper", "genRf433Keys value " + kv.value);
			deviceKeys.add(d0);

		}
		return deviceKeys;
	}

	/**
	 * 生成JW电机设备的蓝牙指令对象列表
	 * 
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getJwDianjiDeviceKeys(String sn) {
		String[] cmdKeyList = SmartLinkApplication.current().getResources().getStringArray(R.array.bluetooth_config_jwdianji_keys);

		// One prefix, getCode(1), serves every key, with no separate stop prefix. The serial plus
		// code is bit-reversed as in the 433 builders.
		String prefix = RF433Helper.getCode(1);

		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(cmdKeyList.length);

		for (String keyCMD : cmdKeyList) {
			String[] keyCmdInfo = keyCMD.split(":");

			DeviceKey d0 = new DeviceKey();
			d0.keyIndex = Integer.valueOf(keyCmdInfo[0]);
			d0.name = keyCmdInfo[1];

			DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
			d0.values.add(kv);
			kv.type = DeviceKey.DEFAULT_TYPE;
			kv.format = DeviceKey.DEFAULT_FORMAT;
			kv.value = prefix + RF433Helper.reverseBytesBits(sn + keyCmdInfo[2]);
			DebugLog.debugPrint("RF433ScanCodeHelper", "getJWDianjiDeviceKeyObjectList value " + kv.value);
			deviceKeys.add(d0);

		}

		return deviceKeys;

	}

	/**
	 * 生成Liangyiji电机设备的蓝牙指令对象列表
	 * 
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getLiangyijiDeviceKeys(String sn) {
		String[] cmdKeyList = SmartLinkApplication.current().getResources().getStringArray(R.array.bluetooth_config_liangyiji_keys);

		// The key with index 10 takes getCode(4) and every other key takes getCode(5). All values
		// end with the fixed text "72", appended after the serial and code without reversal.
		String prefix = RF433Helper.getCode(5);
		String prefix_stop = RF433Helper.getCode(4);
		String postfix = "72";

		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(cmdKeyList.length);

		for (String keyCMD : cmdKeyList) {
			String[] keyCmdInfo = keyCMD.split(":");

			DeviceKey d0 = new DeviceKey();
			d0.keyIndex = Integer.valueOf(keyCmdInfo[0]);
			d0.name = keyCmdInfo[1];

			DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
			d0.values.add(kv);
			kv.type = DeviceKey.DEFAULT_TYPE;
			kv.format = DeviceKey.DEFAULT_FORMAT;
			String macKey = sn + keyCmdInfo[2];
			// For sn "0102" and entry "10:Stop:0A" the value is getCode(4) followed by "01020A72".
			if (d0.keyIndex == 10) {
				 kv.value = prefix_stop + macKey + postfix;
			} else {
				kv.value = prefix + macKey + postfix;
			}
			DebugLog.debugPrint("RF433ScanCodeHelper", "getLiangyijiDeviceKeyObjectList value " + kv.value);
			deviceKeys.add(d0);
		}

		return deviceKeys;
	}
	
	
	/**
	 * 生成3键遥控设备的蓝牙指令对象列表
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getThreeButtonKeys(String sn) {
		// Three fixed keys with no prefix. Each value is buildRfFrame of the serial plus one hex
		// digit, called with true.
		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(3);
		
		DeviceKey dk = new DeviceKey();
		// The keyIndex/keyType pairs are 2/1, 3/3 and 5/5, using digits "1", "2" and "3".
		dk.keyIndex = 2;
		dk.keyType = 1;
		// Context.getString returns the same text as getResources().getString, which the other
		// builders use.
		dk.name = SmartLinkApplication.current().getString(R.string.rf_three_button_1);
		DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		kv.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[1], true);
		dk.values.add(kv);
		deviceKeys.add(dk);
		
		dk = new DeviceKey();
		dk.keyIndex = 3;
		dk.keyType = 3;
		dk.name = SmartLinkApplication.current().getString(R.string.rf_three_button_3);
		kv = new DeviceKey.KeyValue();
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		kv.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[2], true);
		dk.values.add(kv);
		deviceKeys.add(dk);
		
		dk = new DeviceKey();
		dk.keyIndex = 5;
		dk.keyType = 5;
		dk.name = SmartLinkApplication.current().getString(R.string.rf_three_button_5);
		kv = new DeviceKey.KeyValue();
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		kv.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[3], true);
		dk.values.add(kv);
		deviceKeys.add(dk);
		
		return deviceKeys;
	}
	
	/**
	 * 生成指定键数的按键蓝牙指令对象列表
	 * @param sn 设备序列号
	 * @param keyNumber 命令数量
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getButtonKeys(String sn, int keyNumber) {
		// A negative keyNumber makes the ArrayList constructor throw IllegalArgumentException.
		// Zero yields an empty list, and values above 6 still yield only six keys.
		List<DeviceKey> cks = new ArrayList<DeviceKey>(keyNumber);
		
		// The checks are cumulative, so keyNumber 3 yields keys one, two and three in that order.
		// Each key's digit is HEX_DIGITS[keyType - 1], "0" to "5", while keyIndex runs 3, 5, 4, 6,
		// 7, 9.
		if(keyNumber >= 1) {
			DeviceKey ck = new DeviceKey();
			DeviceKey.KeyValue value;
			ck.keyIndex = 3;
			ck.keyType = 1;
			ck.name = SmartLinkApplication.current().getString(R.string.panel_key_one);
			value = new DeviceKey.KeyValue();
			value.type = DeviceKey.DEFAULT_TYPE;
			value.format = DeviceKey.DEFAULT_FORMAT;
			value.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[0], true);
			ck.values.add(value);
			cks.add(ck);
		}
		
		if(keyNumber >= 2) {
			DeviceKey ck1 = new DeviceKey();
			DeviceKey.KeyValue value1;
			ck1.keyIndex = 5;
			ck1.keyType = 2;
			ck1.name = SmartLinkApplication.current().getString(R.string.panel_key_two);
			value1 = new DeviceKey.KeyValue();
			value1.type = DeviceKey.DEFAULT_TYPE;
			value1.format = DeviceKey.DEFAULT_FORMAT;
			value1.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[1], true);
			ck1.values.add(value1);
			cks.add(ck1);
		}
		
		if(keyNumber >= 3) {
			DeviceKey ck2 = new DeviceKey();
			DeviceKey.KeyValue value2;
			ck2.keyIndex = 4;
			ck2.keyType = 3;
			ck2.name = SmartLinkApplication.current().getString(R.string.panel_key_three);
			value2 = new DeviceKey.KeyValue();
			value2.type = DeviceKey.DEFAULT_TYPE;
			value2.format = DeviceKey.DEFAULT_FORMAT;
			value2.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[2], true);
			ck2.values.add(value2);
			cks.add(ck2);
		}
		
		if(keyNumber >= 4) {
			DeviceKey ck3 = new DeviceKey();
			DeviceKey.KeyValue value3;
			ck3.keyIndex = 6;
			ck3.keyType = 4;
			ck3.name = SmartLinkApplication.current().getString(R.string.panel_key_four);
			value3 = new DeviceKey.KeyValue();
			value3.type = DeviceKey.DEFAULT_TYPE;
			value3.format = DeviceKey.DEFAULT_FORMAT;
			value3.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[3], true);
			ck3.values.add(value3);
			cks.add(ck3);
		}

		if(keyNumber >= 5) {
			DeviceKey ck4 = new DeviceKey();
			DeviceKey.KeyValue value4;
			ck4.keyIndex = 7;
			ck4.keyType = 5;
			ck4.name = SmartLinkApplication.current().getString(R.string.panel_key_five);
			value4 = new DeviceKey.KeyValue();
			value4.type = DeviceKey.DEFAULT_TYPE;
			value4.format = DeviceKey.DEFAULT_FORMAT;
			value4.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[4], true);
			ck4.values.add(value4);
			cks.add(ck4);
		}
		
		if(keyNumber >= 6) {
			DeviceKey ck5 = new DeviceKey();
			DeviceKey.KeyValue value5;
			ck5.keyIndex = 9;
			ck5.keyType = 6;
			ck5.name = SmartLinkApplication.current().getString(R.string.panel_key_six);
			value5 = new DeviceKey.KeyValue();
			value5.type = DeviceKey.DEFAULT_TYPE;
			value5.format = DeviceKey.DEFAULT_FORMAT;
			value5.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[5], true);
			ck5.values.add(value5);
			cks.add(ck5);
		}
		return cks;
	}
	
	/**
	 * 生成小米网关的蓝牙指令对象列表
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getMiBridgeDeviceKeys(String sn){
		String[] xmlOrders = SmartLinkApplication.current().getResources().getStringArray(R.array.bluetooth_config_mibridge_keys);
		
		String prefix = RF433Helper.getCode(9);
		
		// Capacity 18 matches the cap enforced in the loop.
		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(18);
		int count = 0;
		for(String keyCMD:xmlOrders){
			// count rises after every entry, so only the first 18 entries become keys. A shorter
			// array gives fewer keys.
			if(count ==18){
				break;
			}else{
				String[] keyCmdInfo = keyCMD.split(":");

				DeviceKey d0 = new DeviceKey();
				d0.keyIndex = Integer.valueOf(keyCmdInfo[0]);
				// Unlike the builders above, both displayName and name receive the resource text.
				d0.displayName = d0.name = keyCmdInfo[1];

				DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
				d0.values.add(kv);
				kv.type = DeviceKey.DEFAULT_TYPE;
				kv.format = DeviceKey.DEFAULT_FORMAT;
				
				kv.value = prefix + RF433Helper.reverseBytesBits(sn + keyCmdInfo[2]);
				DebugLog.debugPrint("RF433ScanCodeHelper", "getMiBridgeDeviceKeyObjectList" +
						" key_index " + d0.keyIndex + ", key_name=" + d0.name + ", key_value=" + kv.value);
				deviceKeys.add(d0);
			}
			count++;
		}
		return deviceKeys;
	}
	
	/**
	 * 生成两键遥控的蓝牙指令对象列表
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getTwoButtonKeys(String sn){
		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(2);
		DeviceKey dk = new DeviceKey();
		dk.keyIndex = 3;
		dk.keyType = 1;
		dk.name = SmartLinkApplication.current().getString(R.string.exlight_tk);
		DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		// Uses digits "3" and "4" with keyIndex 3/5 and keyType 1/2. getTwoButtonKeysAlt builds
		// the same values for the same serial and differs only in names.
		kv.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[3], true);
		dk.values.add(kv);
		deviceKeys.add(dk);
		
		dk = new DeviceKey();
		dk.keyIndex = 5;
		dk.keyType = 2;
		dk.name = SmartLinkApplication.current().getString(R.string.rf_gzb_cancel);
		kv = new DeviceKey.KeyValue();
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		kv.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[4], true);
		dk.values.add(kv);
		deviceKeys.add(dk);
		
		return deviceKeys;
	}

	/**
	 * 生成另一种两键遥控的蓝牙指令对象列表
	 * @param sn 设备序列号
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getTwoButtonKeysAlt(String sn){
		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(2);
		DeviceKey dk = new DeviceKey();
		dk.keyIndex = 3;
		dk.keyType = 1;
		dk.name = SmartLinkApplication.current().getString(R.string.exlight_jg_up);
		DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		kv.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[3], true);
		dk.values.add(kv);
		deviceKeys.add(dk);
		
		dk = new DeviceKey();
		dk.keyIndex = 5;
		dk.keyType = 2;
		dk.name = SmartLinkApplication.current().getString(R.string.exlight_jg_down);
		kv = new DeviceKey.KeyValue();
		kv.type = DeviceKey.DEFAULT_TYPE;
		kv.format = DeviceKey.DEFAULT_FORMAT;
		kv.value = RF433Helper.buildRfFrame(sn + HEX_DIGITS[4], true);
		dk.values.add(kv);
		deviceKeys.add(dk);
		
		return deviceKeys;
	}
	
	/**
	 * 生成智能家居网关的蓝牙指令列表
	 * @param sn 设备序列号
	 * @param max 设备个数
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getSmartHomeBridgeDeviceKeys(String sn,int max){
		// Same array, prefix and per-entry steps as getMiBridgeDeviceKeys, but the cap comes from
		// max, so max 18 gives the same keys.
		String[] xmlOrders = SmartLinkApplication.current().getResources().getStringArray(R.array.bluetooth_config_mibridge_keys);
		
		String prefix = RF433Helper.getCode(9);
		
		// A negative max throws IllegalArgumentException here. Max 0 breaks on the first entry and
		// returns an empty list.
		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(max);
		int count = 0;
		for(String keyCMD:xmlOrders){
			if(count ==max){
				break;
			}else{
				String[] keyCmdInfo = keyCMD.split(":");

				DeviceKey d0 = new DeviceKey();
				d0.keyIndex = Integer.valueOf(keyCmdInfo[0]);
				d0.displayName = d0.name = keyCmdInfo[1];

				DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
				d0.values.add(kv);
				kv.type = DeviceKey.DEFAULT_TYPE;
				kv.format = DeviceKey.DEFAULT_FORMAT;
				kv.value = prefix + RF433Helper.reverseBytesBits(sn + keyCmdInfo[2]);
				DebugLog.debugPrint("RF433ScanCodeHelper", "getSmartHomeBridgeDeviceKeyObjectList" +
						" key_index " + d0.keyIndex + ", key_name=" + d0.name + ", key_value=" + kv.value);
				deviceKeys.add(d0);
			}
			count++;
		}
		return deviceKeys;
	}
	
	/**
	 * 通过SID生成智能家居网关的蓝牙指令对象列表
	 * @param sn 设备序列号
	 * @param max 设备个数
	 * @param channel 网关控制的通道位掩码
	 * @return 蓝牙指令列表
	 */
	public static final List<DeviceKey> getSmartHomeBridgeDeviceKeysWithSid(String sn,int max,int channel){
		// Only the last six characters are kept, so "1234567890" becomes "567890". A null sn
		// throws NullPointerException.
		if(sn.length()>6){
			sn = sn.substring(sn.length()-6);
		}
		// Entries here need four colon-separated fields: index, name, then two hexadecimal codes,
		// a device number and a channel number.
		String[] xmlOrders = SmartLinkApplication.current().getResources().getStringArray(R.array.bluetooth_config_mibridge_not_sid_keys);
		
		String prefix = RF433Helper.getCode(11);
		
		// max * 3 only sizes the list; the filters below decide how many keys it actually holds.
		List<DeviceKey> deviceKeys = new ArrayList<DeviceKey>(max*3);
		for(String keyCMD:xmlOrders){
				String[] keyCmdInfo = keyCMD.split(":");

				// 设备序号为31时不受个数限制
				int index = Integer.valueOf(keyCmdInfo[2],16);
                // The device field is parsed base 16, so "1F" is 31 and is kept for any max. With
                // max 8, "0A" (10) is skipped and "08" is kept.
                if (index != 31 && index> max) {
                    continue;
                }
                // 通道1~3分别对应channel的第0~2位
                index = Integer.valueOf(keyCmdInfo[3],16);
                // The channel field is also hexadecimal, and values other than 1, 2 or 3 pass
                // without a channel check. Channel 5, binary 101, keeps channels 1 and 3 and drops
                // 2.
                if (index == 1 && (channel & (1<<0)) == 0)
                	continue;
                if (index == 2 && (channel & (1<<1)) == 0)
                	continue;
                if (index == 3 && (channel & (1<<2)) == 0)
                	continue;
				DeviceKey d0 = new DeviceKey();
				d0.keyIndex = Integer.valueOf(keyCmdInfo[0]);
				d0.displayName = d0.name = keyCmdInfo[1];

				DeviceKey.KeyValue kv = new DeviceKey.KeyValue();
				d0.values.add(kv);
				kv.type = DeviceKey.DEFAULT_TYPE;
				kv.format = DeviceKey.DEFAULT_FORMAT;
				// The raw field text is appended, not the parsed numbers, and nothing is
				// bit-reversed. For sn "ABCDEF" with fields "03" and "02" the value is getCode(11)
				// followed by "ABCDEF0302".
				kv.value = prefix + sn +keyCmdInfo[2] + keyCmdInfo[3];
				DebugLog.debugPrint("RF433ScanCodeHelper", "getSmartHomeBridgeDeviceKeyObjectListWithSid" +
						" key_index " + d0.keyIndex + ", key_name=" + d0.name + ", key_value=" + kv.value);
				deviceKeys.add(d0);
		}
		return deviceKeys;
	}
	
}
