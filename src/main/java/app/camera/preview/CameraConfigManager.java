package app.camera.preview;

import android.graphics.Point;

/**
 * The camera settings a preview callback reads: the preview resolution the camera was opened with.
 */
final class CameraConfigManager {
    private final Point cameraResolution;

    CameraConfigManager(Point cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    Point getCameraResolution() {
        return cameraResolution;
    }
}
