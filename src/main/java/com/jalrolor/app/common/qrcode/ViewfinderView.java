/*
 * Draws the scanner overlay from the camera manager's framing rectangle: a dark mask outside it
 * and, when resultBitmap is set, that image inside it. Otherwise it draws a thin border, a grid of
 * laser lines whose alpha cycles through SCANNER_ALPHA, and the candidate result points reported
 * during decoding, scaled from preview to screen coordinates. The newest batch of points is drawn
 * large and the batch before it small and half transparent. onDraw then schedules another redraw
 * of only the frame area after 100 ms.
 */
package com.jalrolor.app.common.qrcode;

import com.google.zxing.ResultPoint;

import scanner.CommandResultEvent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import camera.CameraManager;

import com.jalrolor.library.scan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ViewfinderView extends CommandResultEvent{

  /**
   * Alpha ramp for the laser lines; one step per redraw gives an eight-step pulse, about 0.8 s at
   * the 100 ms redraw interval.
   */
  private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};

  private final Paint paint;
  private final int resultColor;
  private final int frameColor;
  private final int laserColor;
  private final int laserRedColor;
  private final int resultPointColor;
  private final int maskColor;
  /**
   * An index into SCANNER_ALPHA, not an alpha value itself.
   */
  private int scannerAlpha;

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
      paint = new Paint();

      // Initialize these once rather than in onDraw().
    Resources resources = getResources();
    maskColor = resources.getColor(R.color.viewfinder_mask);
    resultColor = resources.getColor(R.color.result_view);
    frameColor = resources.getColor(R.color.viewfinder_frame);
    laserColor = resources.getColor(R.color.viewfinder_laser);
    laserRedColor = resources.getColor(R.color.viewfinder_laser_red);
    resultPointColor = resources.getColor(R.color.possible_result_points);
    scannerAlpha = 0;
  }

  @Override
  public void onDraw(Canvas canvas) {
      // Drawing can start before the camera manager exists; nothing is drawn until it does.
      if (CameraManager.getInstance() == null) {	
          return; 
      }
    Rect frame = CameraManager.getInstance().getFramingRect();
    Rect previewFrame = CameraManager.getInstance().getFramingRectInPreview();
        // Both rects are needed: frame places everything on screen and previewFrame scales the
        // point coordinates.
        if (frame == null || previewFrame == null) {
      return;
    }
    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // Draw the exterior (i.e. outside the framing rect) darkened
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    // Four bands cover everything outside the frame; the +1 offsets keep the frame's own bottom
    // row and right column unmasked.
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);

    if (resultBitmap != null) {
      // Draw the opaque result bitmap over the scanning rectangle
      paint.setAlpha(255);
      canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
    } else {

      paint.setColor(frameColor);

      // Paint a two-pixel frame around the edge of the framing rect
	  int cornerWidth = 2;
	  // Top, left, right and bottom edges, each about 2 px thick, drawn over the frame's own
	  // pixels.
	  canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + cornerWidth, paint);
	  canvas.drawRect(frame.left, frame.top + cornerWidth, frame.left + cornerWidth, frame.bottom - 1, paint);
	  canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
	  canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);
      
	  paint.setColor(laserColor);
      paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
      // Quarter steps put horizontal lines at 1/4 and 3/4 of the height and vertical lines at 1/4,
      // 1/2 and 3/4 of the width; for example, a 400 px frame gets lines at 100, 200 and 300 px,
      // each 2 px thick.
      int sh = frame.height() / 4;
      int sw = frame.width() / 4;
     canvas.drawRect(frame.left + 1, frame.top + sh - 1, frame.right - 1, frame.top + sh + 1, paint);
      canvas.drawRect(frame.left + 1, frame.top + 3 * sh - 1, frame.right - 1, frame.top + 3 * sh + 1, paint);
      canvas.drawRect(frame.left + sw - 1, frame.top + 1, frame.left + sw + 1, frame.bottom - 1, paint);
      canvas.drawRect(frame.left + frame.width() / 2 - 1, frame.top + 1, frame.left + frame.width() / 2 + 1, frame.bottom - 1, paint);
      canvas.drawRect(frame.left + 3 * sw - 1, frame.top + 1, frame.left + 3 * sw + 1, frame.bottom - 1, paint);
      paint.setColor(laserRedColor);
      paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
      // The middle horizontal line uses the red laser colour and the same pulsing alpha.
      canvas.drawRect(frame.left + 1, frame.top + frame.height()/2 - 1, frame.right - 1, frame.top + frame.height()/2 + 1, paint);
      // Wraps from index 7 back to 0, so the pulse repeats.
      scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
      // For example, a 600 px frame over a 300 px preview rect gives a scale of 2, so a point at
      // x=50 is drawn 100 px right of frame.left.
      float scaleX = frame.width() / (float) previewFrame.width();
      float scaleY = frame.height() / (float) previewFrame.height();

      // Read into locals because the decode thread can add points concurrently; the synchronized
      // blocks lock these lists while they are iterated.
      List<ResultPoint> currentPossible = possibleResultPoints;
      List<ResultPoint> currentLast = lastPossibleResultPoints;
      int frameLeft = frame.left;
      int frameTop = frame.top;
      if (currentPossible.isEmpty()) {
        lastPossibleResultPoints = null;
      } else {
        // A fresh list collects new points and the current batch becomes the faded batch for the
        // next draw; an empty batch clears the faded one, so old points disappear one redraw
        // later.
        possibleResultPoints = new ArrayList<ResultPoint>(5);
        lastPossibleResultPoints = currentPossible;
        paint.setAlpha(255);
        paint.setColor(resultPointColor);
        synchronized (currentPossible) {
          for (ResultPoint point : currentPossible) {
            canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                              frameTop + (int) (point.getY() * scaleY),
                              6.0f, paint);
          }
        }
      }
      if (currentLast != null) {
        paint.setAlpha(127);
        paint.setColor(resultPointColor);
        synchronized (currentLast) {
          // Half the 6 px radius of the current batch, marking the previous batch's points as
          // older.
          float radius = 3.0f;
          for (ResultPoint point : currentLast) {
            canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                              frameTop + (int) (point.getY() * scaleY),
                              radius, paint);
          }
        }
      }
      // Request another update at the animation interval, but only repaint the framing area,
      // not the entire viewfinder mask.
      postInvalidateDelayed(100L,
                            frame.left - 6,
                            frame.top - 6,
                            frame.right + 6,
                            frame.bottom + 6);
    }
  }
}
