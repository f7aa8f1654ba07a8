/*
 * Opens an Android camera by index and wraps it with its facing and orientation. It returns null
 * when there are no cameras, the index is out of range, or Camera.open yields null.
 */
package app.camera;

import android.hardware.Camera;

/** A factory for {@link Camera} objects. */
public final class CameraFactory {

  @SuppressWarnings("deprecation")
  public static CameraInstance open(int cameraId) {
    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      return null;
    }
    // Only indices below the count pass: with two cameras, 2 returns null here, while -1 goes on
    // to the back-facing search.
    if (cameraId >= numCameras) {
      return null;
    }
    // No camera requested: take the first back-facing one, else camera #0
    if (cameraId <= -1) {
      cameraId = 0;
      for (int i = 0; i < numCameras; i++) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(i, cameraInfo);
        // The enum is indexed by CameraInfo.facing, so the back (0) and front (1) constants must
        // match the declaration order BACK, FRONT.
        if (CameraFacing.values()[cameraInfo.facing] == CameraFacing.BACK) {
          cameraId = i;
          break;
        }
      }
    }
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, cameraInfo);
    Camera camera = Camera.open(cameraId);
    if (camera == null) {
      return null;
    }
    return new CameraInstance(cameraId, camera,
            CameraFacing.values()[cameraInfo.facing],
            cameraInfo.orientation);
  }
}
