package event;

/** The host settings changed: type 1 added (LAN host), 2 deleted, 3 cloud host changed; data = the host entry. */
public class HostInfoEvent {
    public int type;
    public Object data;
}
