// Stand-in for the HiFlying BLE Wi-Fi provisioning SDK's listener (served by no registry).
package app.smartlink;

import smartlink.DeviceSelection;

public interface SmartLinkListener {
    void onProgress(SmartLinkProgress progress);

    void setModuleReady(boolean ready);

    void onModuleLinked(DeviceSelection module);

    void onModuleLinkTimeOut();

    void onFinished();

    void onError(SmartLinkError error);
}
