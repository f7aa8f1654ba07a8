// Stand-in for the HiFlying BLE Wi-Fi provisioning SDK's progress steps (served by no registry).
package app.smartlink;

public enum SmartLinkProgress {
    CONNECTING_MODULE, SENDING_CONFIG, WAITING_MODULE_LINK, MODULE_LINKED
}
