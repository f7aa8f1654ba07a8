package callback;

import app.device.command.DeviceControllerObject;

/** Result of a sync to a remote: what was synced and the remote it went to. */
public interface SyncResultCallback<T> {
    void onComplete(T result, DeviceControllerObject remote);
}
