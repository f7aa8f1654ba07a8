/*
 * Holds a float range, a ratio and the last selected value of a device, and parses a range from a
 * device's colon-separated text.
 */
package app.heatpump;

import android.text.TextUtils;

import app.device.command.DeviceControllerObject;

/**
 * A device holding a value range and a selected value
 */

public class RangeDevice extends DeviceState {
	public float minValue = Float.MIN_VALUE;
	public float maxValue = Float.MIN_VALUE;
	public float ratio = 0.5F;
	public int selectedValue;
	
	public RangeDevice(int protocolType) {
		super(protocolType);
	}

	/**
	 * Parses a "min:max" range, falling back to 25:50.
	 */
	public static float[] parseRange(DeviceControllerObject _device) {
		float[] range = new float[] { 25, 50};
		if (!TextUtils.isEmpty(_device.bianbi)) {
			String[] splits = _device.bianbi.split(":");
			// With only one part, or with empty text, the 25:50 default stands. "10:40:x" uses 10
			// and 40, and a part that is not a number throws NumberFormatException.
			if (splits.length >= 2) {
				range[0] = Float.valueOf(splits[0]);
				range[1] = Float.valueOf(splits[1]);
				
			}
		}
		return range;
	}

	public void onValueChanged(int command, int value) {
		selectedValue = value;
	}

	@Override
	public boolean hasStatusCode() {
		// Status codes below 10 count as no status code.
		return statusCode >= 10;
	}

	public void setMaxValue(float value) {
		maxValue = value;
	}
}
