// Stand-in for the HiFlying BLE Wi-Fi provisioning SDK's errors (served by no registry).
package app.smartlink;

public enum SmartLinkError {
    INVALID_PARAMETER, MODULE_NOT_FOUND, SEND_FAILED
}
