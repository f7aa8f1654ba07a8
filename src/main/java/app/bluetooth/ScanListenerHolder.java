/*
 * Mutable holder with one public field for a scan listener reference.
 */
package app.bluetooth;

public class ScanListenerHolder {
    public BaseLeScanCallback listener;
}
