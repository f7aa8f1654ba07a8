package app.command;

import android.content.Context;
import android.os.StrictMode;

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
}
