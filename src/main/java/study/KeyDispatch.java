package study;

import app.device.command.DeviceKey;

/** Decides whether a study host can send a key: the key must hold at least one learned value. */
public final class KeyDispatch {
    private KeyDispatch() {
    }

    public static boolean dispatch(StudyController host, DeviceKey key) {
        return host != null && key != null && key.values != null && !key.values.isEmpty();
    }
}
