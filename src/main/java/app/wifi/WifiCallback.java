/*
 * Declares the callbacks a Wi-Fi session reports through: a result with a SocketConfig, messages,
 * errors, and boolean connection, power, scan and ready changes.
 */
package app.wifi;

import app.device.command.SocketConfig;

public interface WifiCallback {
    void onResult(boolean paramBoolean, SocketConfig s);

    void onMessage(String paramString);

    void onConnectChanged(boolean paramBoolean);

    void onPowerChanged(boolean paramBoolean);

    void onScanFinished(boolean paramBoolean);

    void onReady(boolean paramBoolean);

    void onError(String paramString);
}
