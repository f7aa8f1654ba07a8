/*
 * Translates host work-mode and mode commands for a device group into local values and keeps one
 * process-wide cache of sub-device lists keyed by MAC address. The controller itself only maps
 * codes and sets a 10..30 set-temperature range. DeviceListCache builds its map once, on the first
 * lookup, from a copy of every device known to ControllerManager, and answers every later lookup
 * from that map.
 */
package app.heatpump;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.command.ControllerManager;
import app.device.command.DeviceControllerObject;
import app.util.DebugLog;

/**
 * Controller for host which shares devices in the same group
 *
 */

public class DeviceGroupController extends HeatPumpBase {

	@Override
	public int mapWorkMode(int hostWorkModeCommand) {
		switch (hostWorkModeCommand) {
			case 0:
				return 0;
			case 1:
				return 1;
			default:
				return 0;
		}
	}

	@Override
	public int mapFanSpeedCode(int deviceFanSpeedCode) {
		// No fan-speed code is supported, so every input yields -1.
		return -1;
	}

	@Override
	public int mapModeIndexFor(int hostMode) {
		switch (hostMode) {
			case 0:
				return 1;
			case 1:
				return 4;
			default:
				return 1;
		}
	}

	public DeviceGroupController(int protocolType) {
		super(protocolType);
		minSetTemp = 10;
		maxSetTemp = 30;
	}

	/**
	 * Every member is static and synchronized on this class, so the one-time build and the lookups
	 * never interleave. The list handed out is the cached list itself, and it is null when no
	 * sub-device carries that MAC.
	 */
	public static class DeviceListCache {

		private static final HashMap<String, List<DeviceControllerObject>> map = new HashMap<String, List<DeviceControllerObject>>(100);
		private static boolean inited = false;

		public static synchronized List<DeviceControllerObject> getDevicesForGroup(String groupKey) {
			initDeviceList2();
			List<DeviceControllerObject> list = map.get(groupKey);
			return list;
		}

		public static synchronized void initDeviceList2() {
			if (!inited) {
				DebugLog.debugPrint("Modbus485_ESCON_097_Gateway_Controller:ModuleDevice", "initDeviceList()");
				// The flag is set before the build, so later calls skip it, including the nested
				// call from getDevicesForGroup. Devices added after the first call never enter the
				// map.
				inited = true;
				map.clear();
				// 1. split into gateways (97) and sub devices (98-101)
				List<DeviceControllerObject> result = ControllerManager.getInstance().getAllDevicesCopy();
				ArrayList<DeviceControllerObject> gateways = new ArrayList<>(result.size());
				ArrayList<DeviceControllerObject> subDevices = new ArrayList<>(result.size());
				for (DeviceControllerObject object: result) {
					if (object.protocol == 97) {
						gateways.add(object);
					} else if (object.protocol == 98 || object.protocol == 99
							|| object.protocol == 100 || object.protocol == 101){
						subDevices.add(object);
					}
				}
				// 2. group sub devices by MAC
				for (DeviceControllerObject subDevice: subDevices) {
					List<DeviceControllerObject> list = map.get(subDevice.mac);
					if (list == null) {
						list = new ArrayList<DeviceControllerObject>(subDevices.size());
						map.put(subDevice.mac, list);
					}
					list.add(subDevice);
				}
			}
		}
	}

}
