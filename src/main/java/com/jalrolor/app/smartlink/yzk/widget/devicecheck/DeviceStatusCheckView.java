/*
 * A device row that shows the MAC as its subtitle, keeps the status text hidden and always shows
 * the badge.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import android.content.Context;
import android.text.TextUtils;

import com.jalrolor.app.smartlink.R;

public class DeviceStatusCheckView extends DeviceCheckItemView {

	public DeviceStatusCheckView(Context context) {
		super(context);
	}
	@Override
	public void updatePanel() {
		// The base runs first, so everything below replaces its choices.
		super.updatePanel();
		if (subtitleView != null) {
			subtitleView.setVisibility(GONE);
		}
		if (subtitleView != null) {
			if (!TextUtils.isEmpty(controllerObject.mac)) {
				subtitleView.setText(getResources().getString(R.string.room_env_online_status, controllerObject.mac));
				subtitleView.setVisibility(VISIBLE);
			} else {
				subtitleView.setVisibility(GONE);
			}
		}
		// Unlike the subtitle and badge, this view is used without a null check, so the layout
		// must provide it.
		statusTextView.setVisibility(GONE);
		if (onlineBadgeView != null) {
			onlineBadgeView.setVisibility(VISIBLE);
		}
	}
}
