/*
 * Saves the Wi-Fi state with captureState and later puts it back with restoreState. captureState
 * must run first; otherwise wasEnabled stays false and restoreState turns Wi-Fi off.
 */
package app.device.command;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import app.command.ModbusAddressParser;

public class WifiHelper {

	private WifiManager wifiManager;

	private boolean wasEnabled;

	private String ssid;

	private String bssid;

	private int networkId = Integer.MIN_VALUE;

	public WifiHelper(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public String getBssid() {
		return bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public void captureState() {
		wasEnabled = wifiManager.isWifiEnabled();
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			bssid = info.getBSSID();
			// The SSID's quotes are stripped so that it compares equal to the stripped configured
			// SSIDs in restoreState.
			ssid = info.getSSID() == null ? null : ModbusAddressParser.stripQuotes(info.getSSID().trim());
			networkId = info.getNetworkId();
		}
	}

	public void restoreState() {
		if (!wasEnabled) {
			wifiManager.setWifiEnabled(false);
			return;
		}

		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}

		WifiInfo info = wifiManager.getConnectionInfo();
		// Returns early when the device is already on the saved access point, compared by BSSID.
		if ((info != null) && (info.getBSSID() != null) && (info.getBSSID().equals(bssid))) {
			return;
		}

		wifiManager.disconnect();
		List<WifiConfiguration> nets = wifiManager.getConfiguredNetworks();
		if (nets == null) {
			return;
		}

		// Prefers a network that matches both the saved id and the SSID, stopping at the first one
		// found. Otherwise it takes the last id-only match, then the last SSID-only match; if none
		// matches, Wi-Fi stays disconnected.
		WifiConfiguration best = null;
		WifiConfiguration sameIdNetwork = null;
		WifiConfiguration sameSsidNetwork = null;
		for (WifiConfiguration net : nets) {
			boolean networkMatch = net.networkId == networkId;
			boolean ssidMatch = ModbusAddressParser.stripQuotes(net.SSID).equals(ssid);

			if (networkMatch && ssidMatch) {
				best = net;
				break;
			}

			if (networkMatch) {
				sameIdNetwork = net;
			} else if (ssidMatch) {
				sameSsidNetwork = net;
			}
		}
		if (best != null) {
			wifiManager.enableNetwork(best.networkId, true);
			return;
		}

		if (sameIdNetwork != null) {
			wifiManager.enableNetwork(sameIdNetwork.networkId, true);
			return;
		}

		if (sameSsidNetwork != null)
			wifiManager.enableNetwork(sameSsidNetwork.networkId, true);
	}

	@Override
	public String toString() {
		return "WifiStatus [enable=" + wasEnabled + ", ssid=" + ssid + ", BSSID=" + bssid + ", networkId=" + networkId
				+ ", wifiManager=" + wifiManager + "]";
	}
}
