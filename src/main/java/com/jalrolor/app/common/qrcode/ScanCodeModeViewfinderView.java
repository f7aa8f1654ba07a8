/*
 * Draws the overlay above the camera preview: a dimmed mask outside the framing rectangle taken
 * from CameraManager, eight bars that form corner brackets, candidate result points, and a laser
 * line sweeping down the frame. The mask, the result bitmap and the point lists are inherited
 * fields. The laser is driven by a ValueAnimator that onDraw creates lazily, and a
 * postInvalidateDelayed call at the end of each onDraw schedules the next frame. Detaching from
 * the window or any focus change cancels the animator, and the next draw starts a new sweep from
 * the top.
 */
package com.jalrolor.app.common.qrcode;

import com.google.zxing.ResultPoint;

import scanner.CommandResultEvent;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.util.DebugLog;
import camera.CameraManager;

import com.jalrolor.library.scan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 */
@SuppressLint("LongLogTag")
public final class ScanCodeModeViewfinderView extends CommandResultEvent {

	private static final String TAG = "ScanCodeModeViewfinderView";

	/**
	 * Colour values are read once in the constructor from resources.
	 */
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserRedColor;
	private final int laserColor;
	private final int possiblePointsColor;
	private final Paint paint = new Paint();

	/**
	 * Set to 0 in both the initialiser and the constructor.
	 */
	private int scanState = 0;

	private ValueAnimator laserAnimator;
	/**
	 * Rebuilt on every draw from the current framing rectangle.
	 */
	private Rect laserRect;

	// This constructor is used when the class is built from an XML resource.
	public ScanCodeModeViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		laserRedColor = resources.getColor(R.color.viewfinder_laser_red);
		possiblePointsColor = resources.getColor(R.color.possible_result_points);
		scanState = 0;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DebugLog.debugPrint(TAG, "onDetachedFromWindow() laserValueAnimator="+laserAnimator);
		if (laserAnimator != null) {
			laserAnimator.cancel();
			laserAnimator = null;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until the camera manager and its framing rectangle exist.
		if (CameraManager.getInstance() == null) {
			return;
		}
		Rect frame = CameraManager.getInstance().getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
        float density = getResources().getDisplayMetrics().density;
        // Corner bar thickness is 2 dp and bar length is 20 dp; at density 2 that gives bars 4 px
        // thick and 40 px long.
        int focusCornercornerLength = (int) (density * 2);
		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			// The result bitmap is drawn at the frame offset.
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// Draw the corner marks inside the framing rect
			paint.setColor(laserColor);

			//四周
			canvas.drawRect(frame.left + 1, frame.top + 1,
					frame.left + 1 + focusCornercornerLength,
					frame.top + 20 * density + 1, paint);
			// Each corner uses two bars: a vertical bar, then a horizontal one that starts past
			// its thickness so the two do not overlap.
			canvas.drawRect(frame.left + 1 + focusCornercornerLength, frame.top + 1,
					frame.left + 1 + 20 * density,
					frame.top + 1 + focusCornercornerLength, paint);
			canvas.drawRect(frame.right - focusCornercornerLength - 1, frame.top + 1,
					frame.right - 1, frame.top + 20 * density + 1, paint);
			canvas.drawRect(frame.right - 20 * density - 1, frame.top + 1,
					frame.right - focusCornercornerLength - 1, frame.top + 1
							+ focusCornercornerLength, paint);


			canvas.drawRect(frame.left + 1, frame.bottom - 20 * density - 1,
					frame.left + 1 + focusCornercornerLength,
					frame.bottom - 1, paint);
			canvas.drawRect(frame.left + 1 + focusCornercornerLength,
					frame.bottom - focusCornercornerLength - 1,
					frame.left + 1 + 20 * density, frame.bottom - 1, paint);
			canvas.drawRect(frame.right - focusCornercornerLength - 1,
					frame.bottom - 20 * density - 1, frame.right - 1,
					frame.bottom - 1, paint);
			canvas.drawRect(frame.right - 20 * density - 1,
					frame.bottom - focusCornercornerLength - 1,
					frame.right - focusCornercornerLength - 1, frame.bottom - 1,
					paint);

			// Draw the current possible result points, then the previous ones faded
			List<ResultPoint> currentPossible = possibleResultPoints;
			// The two lists are swapped on each draw: this draw's points are shown at radius 6,
			// then kept as the previous points and shown at radius 3 with half alpha on the next
			// draw. When no new points arrived, the previous list is cleared after it is drawn
			// this one last time.
			List<ResultPoint> lastPossible = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				this.lastPossibleResultPoints = null;
			} else {
				// A fresh list collects the points for the next frame, while the list just drawn
				// becomes the previous one.
				this.possibleResultPoints = new ArrayList<ResultPoint>(5);
				this.lastPossibleResultPoints = currentPossible;
				paint.setAlpha(255);
				paint.setColor(possiblePointsColor);
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 6.0f, paint);
				}
			}
			if (lastPossible != null) {
				paint.setAlpha(127);
				paint.setColor(possiblePointsColor);
				for (ResultPoint point : lastPossible) {
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 3.0f, paint);
				}
			}


			// Inset from the frame by three bar widths on the sides and one at top and bottom; at
			// density 2 that is 12 px and 4 px.
			laserRect = new Rect(frame.left + focusCornercornerLength * 3, frame.top
					+ focusCornercornerLength, frame.right
					- focusCornercornerLength * 3, frame.bottom
					- focusCornercornerLength);
			// Created only when missing, so it keeps running across draws; one sweep lasts 2.5 s
			// and restarts at the top forever.
			if (laserAnimator == null) {
				laserAnimator = ValueAnimator.ofFloat(0, 1f);
				laserAnimator.setDuration(2500);
				laserAnimator.setRepeatMode(ValueAnimator.RESTART);
				laserAnimator.setRepeatCount(ValueAnimator.INFINITE);

				laserAnimator.start();
			}
			// Move the laser line from top to bottom of the laser rect
			paint.setColor(laserColor);
			// Despite its name, this is the y position of the 3 px line; with a 500 px tall laser
			// rect and a fraction of 0.4 it lands 200 px below laserRect.top.
			int right = laserRect.top + (int) (laserRect.height() * laserAnimator.getAnimatedFraction());
			canvas.drawRect(laserRect.left, right, laserRect.right, right + 3,
					paint);

			// Redraws only the laser area every 100 ms, which is what makes the line move; each
			// redraw reads the animator's current fraction.
			postInvalidateDelayed(100, laserRect.left, laserRect.top, laserRect.right, laserRect.bottom);
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		DebugLog.debugPrint(TAG, "onWindowFocusChanged() hasWindowFocus="+hasWindowFocus+", laserValueAnimator="+laserAnimator);
		// Dropping the animator on any focus change makes the next onDraw build a new one, so the
		// sweep restarts from the top.
		if (laserAnimator != null) {
			laserAnimator.cancel();
			laserAnimator = null;
		}
	}


}
