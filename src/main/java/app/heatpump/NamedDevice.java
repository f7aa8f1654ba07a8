/*
 * A device whose display value is its custom name when that name is non-empty, and the inherited
 * value otherwise; its channel text is parsed as an int.
 */
package app.heatpump;

import android.text.TextUtils;

/**
 * A device with a custom name
 */

public class NamedDevice extends DeviceState {
	private String channelText;
	private String customName;

	public NamedDevice(int protocol,String channelText,String customName) {
		super(protocol);
		this.customName = customName;
		this.channelText = channelText;
	}

	@Override
	public String getDisplayValue() {
		if (!TextUtils.isEmpty(customName)) {
			return customName;
		}
		return super.getDisplayValue();
	}

	public int getChannelNumber() {
		// Integer.valueOf throws NumberFormatException when the text is not a number, null
		// included.
		return Integer.valueOf(channelText);
	}
}
