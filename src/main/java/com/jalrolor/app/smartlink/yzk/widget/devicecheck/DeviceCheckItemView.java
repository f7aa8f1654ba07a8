/*
 * A base list row for one device. It binds an icon, a subtitle, a status text and a badge image,
 * and registers itself as the click listener of both the row and a right-hand hit area. Both views
 * are tagged with this row, so a shared click handler can get back to it. updatePanel shows the
 * device icon or a default image, shows the brand as the subtitle, hides the status text, and
 * shows the badge only when StudyCodeCodec.needsExtraPayload holds. Subclasses call
 * super.updatePanel and then override these choices.
 */
package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import app.command.StudyCodeCodec;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.widget.CachedAspectRatioImageView;
import com.jalrolor.app.smartlink.widget.devicecheck.AbstractDeviceCheckView;

public class DeviceCheckItemView extends AbstractDeviceCheckView {

	protected CachedAspectRatioImageView pictureView;
	public TextView subtitleView;
	/**
	 * Holds the image with id arrow_right.
	 */
	public ImageView onlineBadgeView;
	public TextView statusTextView;

	public DeviceCheckItemView(Context context) {
		super(context);
	}

	public DeviceCheckItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void bindViews() {
		onlineBadgeView = (ImageView) findViewById(R.id.arrow_right);
		statusTextView = (TextView) findViewById(R.id.unsupportTextView);
		pictureView = (CachedAspectRatioImageView) findViewById(R.id.icon);
		subtitleView = (TextView) findViewById(android.R.id.text2);
		View hitArea = findViewById(R.id.ryp_click_right_area);
		hitArea.setOnClickListener(this);
		// Both the hit area and the row carry this view as their tag, so a listener receiving
		// either one can reach the row.
		hitArea.setTag(this);
		this.setOnClickListener(this);
		this.setTag(this);
	}

	@Override
	public void updatePanel() {
		super.updatePanel();
		// findViewById returns null when a layout lacks an id, so each view is used only if
		// present.
		if (pictureView != null) {
			// A null or empty icon address falls back to the default drawable.
			if (!TextUtils.isEmpty(controllerObject.deviceIcon)) {
				pictureView.loadImage(controllerObject.deviceIcon);
			} else {
				pictureView.setImageResource(R.drawable.smart_home_default);
			}
		}
		if (subtitleView != null) {
			if (!TextUtils.isEmpty(controllerObject.brand)) {
				subtitleView.setText(controllerObject.brand);
				subtitleView.setVisibility(VISIBLE);
			} else {
				// INVISIBLE keeps the subtitle's line height when there is no brand.
				subtitleView.setVisibility(INVISIBLE);
			}
		}
		if (statusTextView != null) {
			statusTextView.setVisibility(GONE);
		}
		if (onlineBadgeView != null) {
			// Reset to GONE first, so a reused row does not keep the badge of an earlier device.
			onlineBadgeView.setVisibility(GONE);
			if (controllerObject != null && StudyCodeCodec.needsExtraPayload(controllerObject)) {
				onlineBadgeView.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.smart_home_device_check_item_layout;
	}

}
