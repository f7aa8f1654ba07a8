// Stand-in for the HiFlying SmartLink SDK callback (served by no registry).
package smartlink;

public interface SmartLinkCallback {
    void onLinked(DeviceSelection module);

    void onCompleted();

    void onTimeOut();
}
