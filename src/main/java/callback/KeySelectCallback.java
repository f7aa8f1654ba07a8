package callback;

import app.device.command.DeviceKey;

/** Receives the key a key-config dialog built (macro, power-help or 2.4G combination key). */
public interface KeySelectCallback {
    void onKeySelected(DeviceKey key);
}
