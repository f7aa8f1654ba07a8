/*
 * Models where a device's local TCP endpoint can be reached: its MAC, IP, port, LAN and offline
 * flags and when this was learned. fromJson and toJson round-trip a stored form with six keys.
 * fromScanJson builds a fresh entry from a discovery reply and normalises its loosely typed
 * fields. deviceScanCode, localPort and isStaticIp are not written by toJson, so a stored entry
 * read back through fromJson has their defaults.
 */
package app.transport;

import app.util.DebugLog;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalTcpServerConfig {
    public String deviceMac = "";
    public String localIp = "";
    public int localIpPort = 9999;
    public long lastUpdateTime = -1;
    public boolean isInLan = false;
    public boolean isOffline = false;
    public String deviceScanCode = "";
    public int localPort = 80;
    public boolean isStaticIp = false;
    /**
     * Reads the same keys toJson writes, with the same defaults as the field initialisers, so a
     * missing key leaves that field as a new instance would have it.
     */
    public static LocalTcpServerConfig fromJson(JSONObject json) {
        LocalTcpServerConfig localTcpServerConfig = new LocalTcpServerConfig();
        localTcpServerConfig.localIp = json.optString("localIp", "");
        localTcpServerConfig.localIpPort = json.optInt("localIpPort", 9999);
        // The MAC is lower-cased on every path in and out, so MAC string comparisons do not depend
        // on the case the source used.
        localTcpServerConfig.deviceMac = json.optString("device_mac", "").toLowerCase();
        localTcpServerConfig.lastUpdateTime = json.optLong("lastUpdateTime", -1);
        localTcpServerConfig.isInLan = json.optBoolean("isInLan", false);
        localTcpServerConfig.isOffline = json.optBoolean("isOffline", false);
        return localTcpServerConfig;
    }

    public static LocalTcpServerConfig fromScanJson(JSONObject loadLocalTcpConfigEvent) {
        LocalTcpServerConfig localTcpServerConfig = new LocalTcpServerConfig();
        // The scan reply uses different key names ("localip", "mac") from the stored form, and the
        // IP is trimmed before the sentinel checks below so padded values still match them.
        localTcpServerConfig.localIp = loadLocalTcpConfigEvent.optString("localip", "").trim();
        DebugLog.logMessage("LocalTcpServerConfig", "loadLocalTcpConfigEvent localIp="+localTcpServerConfig.localIp);
        localTcpServerConfig.lastUpdateTime = new Date().getTime();
        // Both the unspecified and the broadcast address are treated as no usable IP, so the field
        // becomes empty rather than holding an address that cannot be dialled.
        if ("0.0.0.0".equals(localTcpServerConfig.localIp) || "255.255.255.255".equals(localTcpServerConfig.localIp)) {
            localTcpServerConfig.localIp = "";
        }
        // org.json's optBoolean gives false for a numeric 1, so the extra optInt check lets both
        // true and 1 mark the device offline.
        localTcpServerConfig.isOffline = loadLocalTcpConfigEvent.optBoolean("isOffline", false) || loadLocalTcpConfigEvent.optInt("isOffline", 0) == 1;
        if (loadLocalTcpConfigEvent.optBoolean("isSameLan", false) || loadLocalTcpConfigEvent.optInt("isSameLan", 0) == 1) {
            localTcpServerConfig.isInLan = true;
            if (TextUtils.isEmpty(localTcpServerConfig.localIp)) {
                localTcpServerConfig.isInLan = false;
            }
        }
        localTcpServerConfig.deviceMac = loadLocalTcpConfigEvent.optString("mac", "").toLowerCase();
        localTcpServerConfig.deviceScanCode = loadLocalTcpConfigEvent.optString("device_scan_code", "");
        // Scan results get the fixed port 48899 in localPort, while localIpPort keeps its default
        // of 9999.
        localTcpServerConfig.localPort = 48899;
        return localTcpServerConfig;
    }


    /**
     * Returns null if a put throws JSONException, so callers must handle a missing result.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("device_mac", this.deviceMac.toLowerCase());
            json.put("localIp", this.localIp);
            json.put("localIpPort", this.localIpPort);
            json.put("lastUpdateTime", this.lastUpdateTime);
            json.put("isInLan", this.isInLan);
            json.put("isOffline", this.isOffline);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "LocalTcpServerConfig{" +
                "device_mac='" + this.deviceMac + '\'' +
                ", localIp='" + this.localIp + '\'' +
                ", localIpPort='" + this.localIpPort + '\'' +
                ", isInLan='" + this.isInLan + '\'' +
                ", isStaticIp='" + this.isStaticIp + '\'' +
                ", isOffline='" + this.isOffline + '\'' +
                '}';
    }
}
