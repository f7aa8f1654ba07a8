/*
 * Wraps a DeviceKey with a button type, such as those the DeviceCategory collect methods assign,
 * and an optional list of sibling entries that linkItem sets.
 */
package app.remote;

import app.device.command.DeviceKey;
import app.device.command.ItemWrapper;

import java.util.List;

/**
 * 遥控入口包装类
 */
public class RemoteEntry extends ItemWrapper{
	public List<RemoteEntry> children;
	public int type;
	
	public RemoteEntry(int type, DeviceKey item) {
		super(item);
		this.type = type;
	}


	public String keyOf() {
		if(isActive()) {
			DeviceKey.KeyValue keyValue = item.getKeyValue(0);
			// For mode 1, manufacturer 7, value 20 this gives "1_7_20"; inactive entries give an
			// empty string.
			return keyValue.mode+"_"+keyValue.manufacturer+"_"+keyValue.value;
		}
		return "";
	}

	/** 电源、电源关、电源开 */
	public boolean isPowerType() {
		// The literals equal DeviceCategory's TYPE_POWER, TYPE_POWER_OFF and TYPE_POWER_ON.
		return type == 2 || type == 0 || type == -1;
	}


}
