/*
 * Singleton that reports the device model from Build and, through a static check, whether Build
 * values match common emulator markers; init only stores a Context.
 */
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

	public String getModel() {
		return Build.MODEL;
	}

	/** True on the usual emulator builds (generic/emulator fingerprints, sdk models, goldfish/ranchu hardware). */
	public static boolean isEmulator() {
		// String.valueOf turns a null Build field into "null", so the string checks below need no
		// null test.
		String fingerprint = String.valueOf(Build.FINGERPRINT);
		String model = String.valueOf(Build.MODEL);
		String hardware = String.valueOf(Build.HARDWARE);
		return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
				|| model.contains("Emulator") || model.contains("Android SDK built for")
				|| hardware.equals("goldfish") || hardware.equals("ranchu");
	}

	public void init(Context context) {
		this.context = context;
	}
}
