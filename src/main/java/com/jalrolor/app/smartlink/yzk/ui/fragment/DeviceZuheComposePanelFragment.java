/*
 * Panel type that holds one private compose flag, enabled by default.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

public class DeviceZuheComposePanelFragment extends DeviceKeyWithStudyEditModePanelFragment {

	private boolean composeEnabled = true;//是否开启组合绑定

}
