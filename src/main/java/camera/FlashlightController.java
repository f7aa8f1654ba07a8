package camera;

/** The scanner's flashlight toggle: the torch of the camera CameraManager holds open. */
public final class FlashlightController {
    private FlashlightController() {
    }

    public static void turnOn() {
        if (CameraManager.getInstance() != null) {
            CameraManager.getInstance().setTorch(true);
        }
    }

    public static void turnOff() {
        if (CameraManager.getInstance() != null) {
            CameraManager.getInstance().setTorch(false);
        }
    }
}
