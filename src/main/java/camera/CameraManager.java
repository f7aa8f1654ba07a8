package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

import app.camera.preview.CroppedLuminanceSource;

/**
 * The scanner's camera driver (one per process): opens the back camera on a preview surface, hands
 * preview frames and auto-focus results to a handler as messages, and knows the framing rectangle
 * (the centre square of the screen) in screen and in preview coordinates.
 */
public final class CameraManager {
    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private Point previewSize;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = size == null ? null : new Point(size.width, size.height);
    }

    public synchronized boolean isCameraReady() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message `what` (obj = data, arg1/arg2 = size). */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback((data, cam) -> {
                if (previewSize != null && handler != null) {
                    handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
                }
            });
        }
    }

    /** Focuses once; the outcome goes to handler as message `what` (obj = success). */
    public synchronized void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus((success, cam) -> {
                    if (handler != null) {
                        handler.sendMessageDelayed(handler.obtainMessage(what, success), 1500L);
                    }
                });
            } catch (RuntimeException e) {
                // focus is not supported while the preview is changing
            }
        }
    }

    /** Turns the torch on or off (no effect without an open camera). */
    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /** The scanning square in screen coordinates: 5/8 of the shorter screen side, centred. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The scanning square in preview-frame coordinates (null before the camera is open). */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = getFramingRect();
            if (previewSize == null || rect == null) {
                return null;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // the preview is landscape while the screen is portrait
            int screenX = metrics.widthPixels;
            int screenY = metrics.heightPixels;
            framingRectInPreview = new Rect(rect.left * previewSize.y / screenX, rect.top * previewSize.x / screenY,
                    rect.right * previewSize.y / screenX, rect.bottom * previewSize.x / screenY);
        }
        return framingRectInPreview;
    }

    /** The framing square of a preview frame as luminance data, or null when it is unknown. */
    public CroppedLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        return new CroppedLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
