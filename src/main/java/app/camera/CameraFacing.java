package app.camera;

/**
 * Represents the physical position of a camera on the device.
 */
public enum CameraFacing {
  /**
   * The order matters: CameraFactory indexes values() with CameraInfo.facing, so BACK must stay
   * first and FRONT second.
   */
  BACK,
  FRONT
}
