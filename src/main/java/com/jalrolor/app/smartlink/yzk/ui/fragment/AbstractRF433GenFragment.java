/*
 * Fixes the key source for RF fragments: the inherited loadKeys just delegates to loadRfKeys,
 * which each subclass must supply.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import app.device.command.DeviceKey;

import java.util.List;

public abstract class AbstractRF433GenFragment extends AbstractRFGenFragment {

	@Override
	protected List<DeviceKey> loadKeys() {
		return loadRfKeys();
	}

	protected abstract List<DeviceKey> loadRfKeys();

}
