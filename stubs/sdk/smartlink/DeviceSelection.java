// Stand-in for the HiFlying SmartLink SDK's linked-module result (served by no registry): the module's
// MAC, IP and id as it reported them after joining the Wi-Fi network.
package smartlink;

public class DeviceSelection {
    private final String mac;
    private final String ip;
    private final String id;

    public DeviceSelection(String mac, String ip, String id) {
        this.mac = mac;
        this.ip = ip;
        this.id = id;
    }

    public String getMac() { return mac; }
    public String getIp() { return ip; }
    public String getId() { return id; }

    @Override
    public String toString() {
        return "DeviceSelection{mac=" + mac + ", ip=" + ip + ", id=" + id + "}";
    }
}
