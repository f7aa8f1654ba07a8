package guide;

import app.permission.LanguageManager;

/**
 * Bridge module names and their set-up guide pages. The bridge types are the ones the bridge
 * config page tells apart: 2 network bridge, 4 MQTT bridge, 101 Tuya, 102 Mijia, 128 and above UART.
 */
public final class ModeUtils {
    private static final String GUIDE_PAGE = "https://www.vendor.example/guide/bridge.html";

    private ModeUtils() {
    }

    public static String getModuleName(int bridgeType) {
        if (bridgeType >= 128) {
            return "uart";
        }
        switch (bridgeType) {
            case 2:
                return "network";
            case 4:
                return "mqtt";
            case 101:
                return "tuya";
            case 102:
                return "mijia";
            default:
                return "common";
        }
    }

    /** The guide page of a bridge type in the app's display language. */
    public static String getGuideUrl(int bridgeType) {
        return GUIDE_PAGE + "?module=" + getModuleName(bridgeType)
                + "&lang=" + LanguageManager.getInstance().getDisplayName();
    }
}
