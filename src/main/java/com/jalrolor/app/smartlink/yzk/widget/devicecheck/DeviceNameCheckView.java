/*
 * A device row that shows the MAC, formatted through a string resource, as its subtitle instead of
 * the brand, keeps the status text hidden and always shows the badge.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import android.content.Context;
import android.text.TextUtils;

import com.jalrolor.app.smartlink.R;

public class DeviceNameCheckView extends DeviceCheckItemView {

	public DeviceNameCheckView(Context context) {
		super(context);
	}
	@Override
	public void updatePanel() {
		// The base runs first, so the subtitle and badge set here replace its brand subtitle and
		// its conditional badge.
		super.updatePanel();
		if (subtitleView != null) {
			if (!TextUtils.isEmpty(controllerObject.mac)) {
				subtitleView.setText(getResources().getString(R.string.room_env_online_status, controllerObject.mac));
				subtitleView.setVisibility(VISIBLE);
			} else {
				// GONE here, whereas the base uses INVISIBLE when there is no brand.
				subtitleView.setVisibility(GONE);
			}
		}
		if (statusTextView != null) {
			statusTextView.setVisibility(GONE);
		}
		if (onlineBadgeView != null) {
			onlineBadgeView.setVisibility(VISIBLE);
		}
	}
}
