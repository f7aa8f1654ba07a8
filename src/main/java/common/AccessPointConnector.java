package common;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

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

    /**
     * The network to join for an access point: null when its saved network is reused (saved and no
     * password typed), else a configuration for the password typed (networkId = the saved one or -1).
     * Security as AccessPoint counts it: 0 open, 1 WEP, otherwise WPA/WPA2 personal.
     */
    public static WifiConfiguration buildWifiConfiguration(AccessPoint accessPoint, String password) {
        if (accessPoint == null || (accessPoint.getNetworkId() != -1 && TextUtils.isEmpty(password))) {
            return null;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = AccessPoint.quote(accessPoint.getSsid());
        config.networkId = accessPoint.getNetworkId();
        if (accessPoint.getSecurity() == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (accessPoint.getSecurity() == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            boolean hex = (password.length() == 10 || password.length() == 26 || password.length() == 58)
                    && password.matches("[0-9A-Fa-f]*");
            config.wepKeys[0] = hex ? password : AccessPoint.quote(password);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = AccessPoint.quote(password);
        }
        return config;
    }
}
