package app.common.toast;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalrolor.app.smartlink.R;

/**
 * Represents an access point found by a Wi-Fi scan.
 */
public class AccessPoint implements Comparable<AccessPoint> {

    public static final int[] STATE_SECURED = {2130969672};
    public static final int[] STATE_NONE = new int[0];

    /**
     * The security for this scan result, used as index into the security string array:
     * 0 none, 1 WEP, 2 PSK, 3 EAP.
     */
    private final int security;
    /**
     * Details of the currently active {@link WifiInfo}.
     */
    private NetworkInfo.DetailedState detailedState;

    /**
     * The state of the WifiConfiguration, if we have it.
     */
    private WifiConfiguration configuration;

    /**
     * The scanResult for this access point.
     */
    private ScanResult scanResult;


    private final int networkId;

    /** The ssid for this access point. */
    private final String ssid;

    /** The current signal level. */
    private int rssi;

    /**
     * The bssid for the access point.
     */
    private String bssid;

    /** The capabilities of the current access point. */
    private String capabilities;

    /**
     * Current {@link WifiInfo} for this access point. May be {@code null} if
     * we don't have an active {@link WifiInfo}.
     */
    private WifiInfo wifiInfo;

    /**
     * The current human-readable summary string for this access point.
     */
    private String summary;

    private Context context;

    public static String quote(String str) {
        return '\"' + str + '\"';
    }

    public static String unquote(String str) {
        if (str == null) {
            return null;
        }

        int length = str.length();

        if ((length > 1) && (str.charAt(0) == '"') && (str.charAt(length - 1) == '"')) {
            str = str.substring(1, length - 1);
        }

        return str;
    }

    private static int getSecurityType(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return 1;
        } else if (result.capabilities.contains("PSK")) {
            return 2;
        } else if (result.capabilities.contains("EAP")) {
            return 3;
        }
        return 0;
    }

    public AccessPoint(Context context, ScanResult result) {
        this.context = context;
        this.ssid = result.SSID;
        this.security = getSecurityType(result);
        this.networkId = -1;
        this.rssi = result.level;
        this.scanResult = result;
        this.capabilities = result.capabilities;
        this.bssid = result.BSSID;
    }

    @SuppressWarnings("deprecation")
    private void updateSummary() {
        if (detailedState != null) {
            setSummary(NetworkStateText.getStateText(context, detailedState));
        } else {
            String savedState = null;
            if (rssi == Integer.MAX_VALUE) {
                savedState = context.getString(R.string.state_disabled);
            } else if (configuration != null) {
                savedState = context.getString(configuration.status == WifiConfiguration.Status.DISABLED ?
                        R.string.state_unsaved : R.string.state_saved);
            }

            if (security == 0) {
                setSummary(savedState);
            } else {
                String format = savedState == null ?
                        context.getString(R.string.state_could_connect_template) :
                        context.getString(R.string.state_template_with_savedstate);
                String description = context.getResources().getStringArray(
                        R.array.wifi_status)[security];
                String updatedSummary = String.format(format, description, savedState);
                setSummary(updatedSummary);
            }
        }
    }

    private void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public int compareTo(AccessPoint other) {
        // Active one goes first.
        if (wifiInfo != other.wifiInfo) {
            return (wifiInfo != null) ? -1 : 1;
        }
        // Reachable one goes before unreachable one.
        if ((rssi ^ other.rssi) < 0) {
            return (rssi != Integer.MAX_VALUE) ? -1 : 1;
        }
        // Configured one goes before unconfigured one.
        if ((networkId ^ other.networkId) < 0) {
            return (networkId != -1) ? -1 : 1;
        }
        // Sort by signal strength, bucketed by level
        int difference = WifiManager.compareSignalLevel(other.rssi, rssi);
        if (difference != 0) {
            return difference;
        }
        // Sort by ssid.
        return ssid.compareToIgnoreCase(other.ssid);
    }


    public String getBssid() {
        return bssid;
    }

    public WifiConfiguration getConfiguration() {
        return configuration;
    }

    public int getNetworkId() {
        return networkId;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }



    public int getSecurity() {
        return security;
    }

    public String getSsid() {
        return ssid;
    }

    public void update(WifiInfo info, NetworkInfo.DetailedState detailedState) {
        if (info != null && ((networkId != WifiConfiguration.INVALID_NETWORK_ID &&
                networkId == info.getNetworkId()) ||
                (bssid != null && bssid.equalsIgnoreCase(info.getBSSID())))) {
            rssi = info.getRssi();
            this.wifiInfo = info;
            this.detailedState = detailedState;
            updateSummary();
        } else if (wifiInfo != null) {
            wifiInfo = null;
            this.detailedState = null;
            updateSummary();
        }
    }

    @Override
    public String toString() {
        return "AccessPoint [ssid=" + ssid + ", security=" + security + ", networkId="
                + networkId + ", mRssi=" + rssi + ", mSummary=" + summary + "]";
    }
}
