package common;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.common.toast.AccessPoint;

/**
 * Joins the phone to an access point chosen on the AP-mode add screen. connect() runs on the
 * caller's (worker) thread and hands the point to onConnect, which the screen overrides to join
 * it with the password typed; by default the point's saved network is enabled.
 */
public class AccessPointConnector {
    protected final WifiManager wifiManager;

    public AccessPointConnector(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void connect(AccessPoint accessPoint) {
        if (accessPoint != null) {
            onConnect(accessPoint);
        }
    }

    public void onConnect(AccessPoint accessPoint) {
        if (wifiManager != null && accessPoint.getNetworkId() != -1) {
            wifiManager.enableNetwork(accessPoint.getNetworkId(), true);
            wifiManager.reconnect();
        }
    }
}
