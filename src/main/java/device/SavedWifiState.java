package device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network the phone was on before AP-mode adding moved it to a device's access point:
 * captureState() notes it, restoreState() joins it again.
 */
public class SavedWifiState {
    private final WifiManager wifiManager;
    private String ssid;
    private String bssid;
    private int networkId = -1;

    public SavedWifiState(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void captureState() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info != null) {
            ssid = info.getSSID();
            bssid = info.getBSSID();
            networkId = info.getNetworkId();
        }
    }

    /** Joins the noted network again; nothing happens when none was noted. */
    public void restoreState() {
        if (wifiManager != null && networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }
}
