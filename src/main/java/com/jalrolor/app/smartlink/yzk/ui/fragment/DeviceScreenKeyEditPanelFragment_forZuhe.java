/*
 * Reuses the screen key edit panel without changing any behavior.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

public class DeviceScreenKeyEditPanelFragment_forZuhe extends DeviceScreenKeyEditPanelFragment {
}
