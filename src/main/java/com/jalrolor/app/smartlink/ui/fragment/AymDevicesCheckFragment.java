/*
 * Device check list that adds one tab showing only devices whose deviceType is "9", taken from a
 * copy of all controllers; every other tab position keeps the parent's list.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.device.command.DeviceControllerObject;

import com.jalrolor.app.smartlink.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.command.ControllerManager;

public class AymDevicesCheckFragment extends DevicesCheckFragment {

	@Override
	protected List<DeviceControllerObject> getDevicesForTab(int position) {
		// Filters a copy of all controllers, with the result's capacity sized to the full list.
		// Each deviceType must be non-null for equals to be called.
		if (position == 2) {// 第三个Tab只显示类型为"9"的设备
			List<DeviceControllerObject> guangList = ControllerManager.getInstance().getAllDevicesCopy();
			List<DeviceControllerObject> devices = new ArrayList<>(guangList.size());
			for (DeviceControllerObject controllerObject : guangList) {
				if (controllerObject.deviceType.equals("9")) {
					devices.add(controllerObject);
				}
			}
			return devices;
		}
		return super.getDevicesForTab(position);
	}
	
	@Override
	protected void addTabs(TabLayout tabLayout) {
		super.addTabs(tabLayout);
		// The new tab is appended after the parent's tabs and is not selected, since false is
		// passed.
		tabLayout.addTab(tabLayout.newTab().setText(R.string.controller_9), false);
	}
}
