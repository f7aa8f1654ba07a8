package app.camera;

import android.hardware.Camera;

/** A value class encapsulating a {@link Camera} and a few properties of that camera. */
public final class CameraInstance {
  /**
   * The camera id passed to open, kept only for toString.
   */
  private final int cameraId;
  private final Camera camera;
  private final CameraFacing facing;
  /**
   * Holds the orientation reported by CameraInfo for this camera.
   */
  private final int orientation;

  public CameraInstance(int cameraId, Camera camera, CameraFacing facing, int orientation) {
    this.cameraId = cameraId;
    this.camera = camera;
    this.facing = facing;
    this.orientation = orientation;
  }

  public Camera getCamera() {
    return camera;
  }

  public CameraFacing getFacing() {
    return facing;
  }

  @Override
  public String toString() {
    return "Camera #" + cameraId + " : " + facing + ',' + orientation;
  }
}
