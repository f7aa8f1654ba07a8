package study;

/** A study host that can ask the remote to clear a brand template's token; false when not sent. */
public interface ClearTokenClient {
    boolean requestClear(String token);
}
