package app.util;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
	private static DeviceInfo instance = new DeviceInfo();
	private Context context;

	private DeviceInfo() {
	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	/**
	 * Reads Build.MODEL on each call and works without init.
	 */
	public String getModel() {
		return Build.MODEL;
	}

	public void init(Context context) {
		this.context = context;
	}
}
