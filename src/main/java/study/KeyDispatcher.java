package study;

import app.device.command.DeviceControllerObject;
import app.device.command.DeviceKey;

/**
 * A study host that sends a chosen key of a device itself (the superbridge key picker hands keys
 * to it). The static helpers pass a host's key on to the host's own dispatchKey with the device of
 * the current study session; false when the host is no KeyDispatcher (the key was not handled).
 */
public interface KeyDispatcher {
    boolean dispatchKey(DeviceControllerObject device, DeviceKey key);

    static boolean dispatchRemoteKey(StudyController controller, DeviceKey key) {
        return controller instanceof KeyDispatcher
                && ((KeyDispatcher) controller).dispatchKey(StudyController.getInstance().currentDevice, key);
    }

    static boolean dispatchKeyAction(StudyController controller, DeviceKey key) {
        return controller instanceof KeyDispatcher
                && ((KeyDispatcher) controller).dispatchKey(StudyController.getInstance().currentDevice, key);
    }

    static boolean dispatchStudyKey(StudyController controller, DeviceKey key) {
        return controller instanceof KeyDispatcher
                && ((KeyDispatcher) controller).dispatchKey(StudyController.getInstance().currentDevice, key);
    }
}
