/*
 * Camera preview callback that forwards a captured frame, with the current camera resolution, to
 * the Handler given through setHandler. The handler is cleared after each delivery, so setHandler
 * must be called again before another frame is forwarded. Frames arriving with no handler are
 * dropped.
 */
package app.camera.preview;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

final class PreviewFrameHandler implements Camera.PreviewCallback {
    private final CameraConfigManager configManager;
    private Handler handler;
    private final boolean oneShot;
    private int messageWhat;

    PreviewFrameHandler(CameraConfigManager configManager, boolean oneShot) {
        this.configManager = configManager;
        this.oneShot = oneShot;
    }

    void setHandler(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = this.configManager.getCameraResolution();
        if (!this.oneShot) {
            camera.setPreviewCallback(null);
        }
        if (this.handler != null) {
            // arg1 and arg2 carry the resolution's x and y, and obj carries the raw frame bytes.
            this.handler.obtainMessage(this.messageWhat, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            this.handler = null;
        }
    }
}
