/*
 * Reads Wi-Fi connection facts: whether Wi-Fi is the connected network, the current SSID, and
 * whether the link is in the 5 GHz band. init gives the shared instance its context and system
 * managers and must run before the instance methods that use them. getCurrentSsid tries the
 * connection info first, then the network's extra info, then the saved configuration for the
 * network id, and removes surrounding quotes from the result.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class WifiHelper {
    public String unknownSsid = "";
    protected ConnectivityManager connectivityManager;
    private Context context;
    public WifiManager wifiManager;
    private static final WifiHelper instance = new WifiHelper();


    public static WifiHelper getInstance() {
        return instance;
    }

    /**
     * Removes at most one leading and one trailing double quote, so "Home" in quotes gives Home; a
     * lone quote gives an empty string, and blank input comes back unchanged.
     */
    public static String stripQuotes(String ssid) {
        if(isBlank(ssid)) {
            return ssid;
        } else {
            String unquoted = ssid;
            if(ssid.startsWith("\"")) {
                unquoted = ssid.substring(1);
            }

            ssid = unquoted;
            if(unquoted.endsWith("\"")) {
                ssid = unquoted.substring(0, unquoted.length() - 1);
            }

            return ssid;
        }
    }

    public static String getSsidByNetworkId(Context context, int networkId) {
        // -1 is the id reported when no network is set, so no lookup is made.
        if(networkId == -1) {
            return null;
        }

        List<WifiConfiguration> configuredNetworks = ((WifiManager)context.getSystemService("wifi")).getConfiguredNetworks();
        // A null configured list and an unmatched id both give null.
        if(configuredNetworks == null) {
            return null;
        }

        Iterator<WifiConfiguration> iterator = configuredNetworks.iterator();

        while(iterator.hasNext()) {
            WifiConfiguration configuration = iterator.next();
            if(configuration.networkId == networkId) {
                return configuration.SSID;
            }
        }

        return null;
    }

    public static boolean isBlank(String stringText) {
        return TextUtils.isEmpty(stringText) || stringText.trim().isEmpty();
    }


    public static boolean isUnknownSsid(String ssid) {
        if(isBlank(ssid)) {
            return true;
        } else {
            // Quotes are removed and case is folded first, so a quoted "<UNKNOWN SSID>" still
            // counts as unknown.
            ssid = stripQuotes(ssid).toLowerCase();
            return ssid.contains("<unknown ssid>");
        }
    }

    public boolean isConnectedTo5GHz() {
        return this.is5GHzFrequency(this.getConnectionInfo().getFrequency());
    }

    /**
     * Null until init has supplied a WifiManager.
     */
    public WifiInfo getConnectionInfo() {
        if(this.wifiManager != null) {
            return this.wifiManager.getConnectionInfo();
        }

        return null;
    }

    public String getCurrentSsid() {
        NetworkInfo networkInfo = ((ConnectivityManager)this.context.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String ssid;
        if(networkInfo != null && networkInfo.isConnected()) {
            WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
            ssid = connectionInfo.getSSID();
            // Fall back to the network info and then to the saved configuration when the SSID is hidden.
            if(isUnknownSsid(ssid)) {
                ssid = networkInfo.getExtraInfo();
            }

            if(isUnknownSsid(ssid)) {
                ssid = getSsidByNetworkId(this.context, connectionInfo.getNetworkId());
                StringBuilder message = new StringBuilder();
                message.append("getSSID() networkId = ").append(connectionInfo.getNetworkId()).append(", ssid=").append(ssid);
                DebugLog.debugPrint("WifiManager", message.toString());
            }

            // If every fallback failed, the configuration lookup may have returned null, which
            // stripQuotes passes through, so the result can be null even when connected.
            ssid = stripQuotes(ssid);
        } else {
            // When Wi-Fi is not connected, the result is an empty string rather than null.
            ssid = "";
        }

        return ssid;
    }

    public boolean is5GHzFrequency(int frequency) {
        // Both bounds are exclusive: 5180 MHz counts, while 2412 MHz and exactly 5900 MHz do not.
        return frequency > 4900 && frequency < 5900;
    }

    public boolean isWifiConnected() {
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        // True only when the active network is connected and of Wi-Fi type.
        if(activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    public void init(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        this.wifiManager = (WifiManager)context.getSystemService("wifi");
    }
}
