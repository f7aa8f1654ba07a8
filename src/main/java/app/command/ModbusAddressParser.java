package app.command;

import app.device.command.NumberedItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Helpers of the HF Wi-Fi module console and the LAN socket classes: AT command text, log line
 * prefixes, the module's local UDP port, SSID quoting.
 */
public class ModbusAddressParser {
    /** Local UDP port of the HF module console (the module answers on 48899). */
    public static final int HF_UDP_PORT = 48899;
    public static final String AT_SEND = "AT> ";
    public static final String TCP_SEND = "TCP> ";
    public static final String TCP_RECEIVE = "TCP< ";

    /** Lets the socket classes open and use their sockets on whatever thread creates them. */
    public static void init() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
    }

    /** Text of an AT command as the module expects it: the command ended by a carriage return. */
    public static String toCommand(String command) {
        return command.endsWith("\r") ? command : command + "\r";
    }

    public static String withPrefix(String prefix, String text) {
        return prefix + text;
    }

    public static int getPort(Context context) {
        return HF_UDP_PORT;
    }

    /** An SSID without the double quotes Android keeps around saved network names. */
    public static String stripQuotes(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid == null ? "" : ssid;
    }

    /** The scan text an HF module answers on UDP 48899 (the module name, by default the assist-thread code). */
    public static String buildSendContent(Context context, String moduleName) {
        return TextUtils.isEmpty(moduleName) ? "HF-A11ASSISTHREAD" : moduleName;
    }

    /** A module's scan answer "ip,mac,module" as its callers read it: getMac() the IP, getName() the MAC, getAddress() the module (null when it has fewer parts). */
    public static NumberedItem parseItem(String reply) {
        if (reply == null) {
            return null;
        }
        String[] parts = reply.trim().split(",");
        if (parts.length < 3) {
            return null;
        }
        NumberedItem item = new NumberedItem();
        item.setMac(parts[0].trim());
        item.setName(parts[1].trim());
        item.setAddress(parts[2].trim());
        return item;
    }

    /** A scan result's security as its callers compare it: "open,none", "wep", or auth and encryption, e.g. "wpa2psk,aes". */
    public static String parseSecurity(String capabilities) {
        String c = capabilities == null ? "" : capabilities.toUpperCase(Locale.US);
        if (c.contains("WEP")) {
            return "wep";
        }
        String auth = c.contains("WPA2") ? "WPA2PSK" : c.contains("WPA") ? "WPAPSK" : null;
        if (auth == null) {
            return "open,none";
        }
        return (auth + "," + (c.contains("CCMP") || !c.contains("TKIP") ? "AES" : "TKIP")).toLowerCase(Locale.US);
    }

    /** WEP key form: 0 hex (10 or 26 hex digits), 1 ASCII (5 or 13 characters), -1 not a WEP key. */
    public static int getWepKeyType(String password) {
        if (password == null) {
            return -1;
        }
        int n = password.length();
        if ((n == 10 || n == 26) && password.matches("[0-9A-Fa-f]+")) {
            return 0;
        }
        return n == 5 || n == 13 ? 1 : -1;
    }

    /** The phone's Wi-Fi IPv4 address ("" without Wi-Fi). */
    public static String getLocalAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return "";
        }
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /** A modbus address text as two upper-case hex digits, 01..F7 ("" when it is not such an address). */
    public static String parseAddress(String text) {
        try {
            int address = Integer.parseInt(text.trim(), 16);
            return address >= 1 && address <= 0xF7 ? String.format(Locale.US, "%02X", address) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A device's address or machine number as the forms show it (decimal) in its stored form: upper-case hex padded to whole bytes, 12 -> "0C" ("" when it is no number). */
    public static String convert(String text) {
        String t = text == null ? "" : text.trim();
        if (!t.matches("[0-9]{1,9}")) {
            return "";
        }
        t = Integer.toHexString(Integer.parseInt(t)).toUpperCase(Locale.US);
        return t.length() % 2 == 1 ? "0" + t : t;
    }

    private static SharedPreferences modulePrefs(Context context) {
        return context.getSharedPreferences("hf_module_info", Context.MODE_PRIVATE);
    }

    /** The module last found behind an access point (null when none was kept). */
    public static NumberedItem loadModuleInfo(Context context, String apSsid) {
        String text = modulePrefs(context).getString(stripQuotes(apSsid), "");
        return TextUtils.isEmpty(text) ? null : parseItem(text);
    }

    public static void saveModuleInfo(Context context, String apSsid, NumberedItem item) {
        // in parseItem's order; a blank item (no module) is kept as ",," and so reads back as none
        modulePrefs(context).edit().putString(stripQuotes(apSsid), java.util.Objects.toString(item.getMac(), "") + ","
                + java.util.Objects.toString(item.getName(), "") + "," + java.util.Objects.toString(item.getAddress(), "")).apply();
    }
}
