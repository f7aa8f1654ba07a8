package com.jalrolor.app.smartlink.yzk.widget.devicecheck;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Room card of a complex (multi-function, model B74) device: picture, name and brand like the
 * generic card; a tap on the card opens nothing.
 */
public class ComplexDeviceCheckItemView extends DeviceCheckItemView {

	public ComplexDeviceCheckItemView(AppCompatActivity activity) {
		super(activity);
	}
}
