/*
 * A horizontal slider drawn along the upper half of an oval. onMeasure fixes the height from the
 * arc offset and stroke sizes. onLayout builds the oval path, its half length, the pixels-per-unit
 * scale and a ring-shaped touch region. onDraw draws the track, the progress segment and a round
 * thumb. Touches inside the ring set progress from their x position, and setProgress clamps the
 * value to the range and notifies the listener on each change.
 */
package com.jalrolor.app.smartlink.widget;

import app.util.DebugLog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalrolor.app.smartlink.R;

public class ArcProgressBar extends View
{
	/**
	 * Receives whatever flag setProgress got; onTouchEvent passes false while dragging and adds
	 * one call with true on ACTION_UP when the value differs from the one at ACTION_DOWN.
	 */
	public interface OnProgressChangeListener {
		public abstract void onProgressChanged(int progress, boolean userInteracted);
	}
	private int minProgress = 0;
	private int maxProgress = 100;
	protected int progress = 0;
	private OnProgressChangeListener progressListener;
	private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int style = 1;
	private Path arcPath = new Path();
	private RectF arcBounds = new RectF();
	private RectF lineBounds = new RectF();
	private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Region touchRegion = new Region();
	private PathMeasure pathMeasure = new PathMeasure();
	private int thumbRadius = 4;

	private int arcOffset = 0;
	private  boolean touchStarted = false;
	private float arcLength = 0.0F;
	private float pixelsPerUnit = 0.0F;
	private float downProgress = 0.0F;

	public ArcProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Attributes are read by their index in R.styleable.ArcProgressBar, and the thumb and the
		// progress share one colour. Style 1 sizes a round thumb by radius, while style 2 only
		// sets the thumb paint's stroke width and leaves the radius at 4.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);
		this.trackPaint.setColor(array.getColor(7, Color.parseColor("#b2b2b2")));
		this.thumbPaint.setColor(array.getColor(4, Color.BLUE));
		int progressSize = array.getDimensionPixelSize(8, 4);
		this.trackPaint.setStrokeWidth(progressSize);
		this.trackPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setStrokeWidth(progressSize);
		this.progressPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setColor(array.getColor(4, Color.BLUE));

		this.style = array.getInt(5, 1);
		int thumbSize = array.getDimensionPixelSize(6, 4);
		if (this.style == 1)
			this.thumbRadius = (thumbSize / 2);
		else if (this.style == 2) {
			this.thumbPaint.setStrokeWidth(thumbSize);
		}
		// halfStroke insets the oval so the thicker of thumb and track stays inside the view; for
		// example, thumb 12 and track 4 give 6.
		this.halfStroke = (Math.max(thumbSize, progressSize) / 2);
		this.arcOffset = array.getDimensionPixelSize(0, 70);
		this.progress = array.getInteger(3, 0);
		this.minProgress = array.getInteger(2, 0);
		this.maxProgress = array.getInteger(1, 100);

		array.recycle();

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Sets the range without clamping or notifying; requestLayout is needed because onLayout
	 * computes pixelsPerUnit from the range.
	 */
	public void setRangeAndProgress(int min, int max, int progress) {
		this.minProgress = min;
		this.maxProgress = max;
		this.progress = progress;
		requestLayout();
		invalidate();
	}

	public void setProgress(int progress, boolean userInteracted)
	{
		// Example: with range 0 to 100, an input of 130 stores 100; an unchanged value neither
		// notifies nor redraws.
		if (progress < this.minProgress)
			progress = this.minProgress;
		if (progress > this.maxProgress)
			progress = this.maxProgress;
		if (this.progress != progress)
		{
			DebugLog.debugPrint("ArcProgressBar", "setProgress " + progress);
			this.progress = progress;
			if (this.progressListener != null)
				this.progressListener.onProgressChanged(progress, userInteracted);
			invalidate();
		}
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener)
	{
		this.progressListener = listener;
	}

	public int getMaxProgress()
	{
		return this.maxProgress;
	}

	public int getMinProgress()
	{
		return this.minProgress;
	}

	public int getProgress()
	{
		return this.progress;
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The track goes into its own layer, so the clearing rectangle erases only the track's
		// lower half; the progress and thumb drawn after restore are not cleared.
		canvas.saveLayerAlpha(this.arcBounds, 255, Canvas.ALL_SAVE_FLAG);
		canvas.drawPath(this.arcPath, trackPaint);
		canvas.drawRect(lineBounds, clearPaint);
		canvas.restore();
		// Maps progress linearly onto the upper half-length of the oval. Example: min 0, max 100,
		// progress 25 and arcLength 300 give 75. When max equals min no progress is drawn.
		float progressLength = (this.maxProgress != this.minProgress) ? (1.0F * (this.progress - this.minProgress) * this.arcLength / (this.maxProgress - this.minProgress)) : 0.0F;
		Path progressPath = new Path();
		this.pathMeasure.getSegment(0.0F, progressLength, progressPath, true);
		canvas.drawPath(progressPath, this.progressPaint);
		float[] thumbPosition = new float[2];
		float[] dummy = new float[2];
		// Places the thumb at the far end of the drawn progress segment.
		this.pathMeasure.getPosTan(progressLength, thumbPosition, dummy);
		canvas.drawCircle(thumbPosition[0], thumbPosition[1], this.thumbRadius, this.thumbPaint);
	}

	/**
	 * The path is reset on each layout pass and rebuilt from one oval in the view's local
	 * coordinates.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if (right <= 0)
			return;
		if (bottom <= 0)
			return;
		right -= left;
		bottom -= top;
		// From here on, coordinates are local: right and bottom hold the width and height, and
		// left and top are 0.
		left = 0;
		top = 0;
		this.arcPath.reset();
		this.arcPath.setFillType(Path.FillType.EVEN_ODD);
		RectF ovalBounds = new RectF();
		float endX = (right - this.halfStroke - getPaddingRight());
		// The oval spans the padded width inset by halfStroke and runs from halfStroke down to 2 *
		// arcOffset + halfStroke, which is past the measured height, so only its upper half lies
		// in the view; its middle line is at arcOffset + halfStroke.
		ovalBounds.set(endX, top + this.arcOffset * 2 + this.halfStroke, left + this.halfStroke + getPaddingLeft(), top + this.halfStroke);
		this.arcPath.moveTo(left + this.halfStroke + getPaddingLeft(), top + this.arcOffset + this.halfStroke);
		this.arcPath.addOval(ovalBounds, Path.Direction.CW);
		this.pathMeasure.setPath(this.arcPath, true);
		// Half the closed oval's length is the distance that full progress reaches in onDraw.
		this.arcLength = (this.pathMeasure.getLength() / 2);

		if (maxProgress != minProgress) {
			// Horizontal pixels per progress unit, used by onTouchEvent. Example: width 300,
			// halfStroke 5, no padding and range 0 to 100 give 2.9. With an empty range, the whole
			// usable width counts as one unit.
			this.pixelsPerUnit = (1.0F * (right - left - this.halfStroke * 2 - getPaddingLeft() - getPaddingRight()) / (this.maxProgress - this.minProgress));
		} else {
			this.pixelsPerUnit = (1.0F * (right - left - this.halfStroke * 2 - getPaddingLeft() - getPaddingRight()));
		}

		// Covers everything from the oval's middle line downward; onDraw clears this area from the
		// track.
		lineBounds.set(left, top + this.arcOffset + this.halfStroke, right, bottom * 2);

		// Even-odd filling of an outer and an inner oval leaves only the band between them as the
		// touch region, clipped to the outer bounds.
		Path ovalPathTouchRegin = new Path();
		ovalPathTouchRegin.setFillType(Path.FillType.EVEN_ODD);
		RectF touchOval = new RectF();
		touchOval.set(left + getPaddingLeft(), top, right - getPaddingRight(), top + this.arcOffset * 2 + this.halfStroke * 2);
		ovalPathTouchRegin.addOval(touchOval, Path.Direction.CW);
		touchOval.set(left + getPaddingLeft() + this.halfStroke * 2, this.halfStroke * 2 + top, right - getPaddingRight() - this.halfStroke * 2, top + this.arcOffset * 2 - this.halfStroke);
		ovalPathTouchRegin.addOval(touchOval, Path.Direction.CW);
		RectF touchBounds = new RectF();
		ovalPathTouchRegin.computeBounds(touchBounds, true);
		this.touchRegion.setPath(ovalPathTouchRegin, new Region((int)touchBounds.left, (int)touchBounds.top, (int)touchBounds.right, (int)touchBounds.bottom));
		DebugLog.debugPrint("ArcProgressBar", "onLayout ovalPathTouchRegin=" + this.touchRegion);
	}

	private int halfStroke;
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height covers the upper half of the oval plus the stroke, while the width follows
		// the parent's spec; arcBounds is the layer area onDraw uses.
		int height = this.arcOffset + this.halfStroke * 2;
		setMeasuredDimension(getMeasuredWidth(), height);

		arcBounds.set(0.0F, 0.0F, getMeasuredWidth(), height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar still consumes the event, so nothing below it receives the touch.
		if (!isEnabled())
			return true;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			downProgress = progress;
			touchStarted = false;
			// A press outside the band changes nothing, and a press left of the inset start also
			// keeps the value. Example with the scale above: x = 150 gives (150 - 5) / 2.9 = 50,
			// so progress becomes min + 50.
			if (touchRegion.contains((int)event.getX(), (int)event.getY())) {
				touchStarted = true;

				float downX = event.getX();
				DebugLog.debugPrint(ArcProgressBar.class.getSimpleName(), "onTouchEvent downX=" + downX);
				if (downX > this.halfStroke + getPaddingLeft()) {
					int p = (int) ((downX - this.halfStroke - getPaddingLeft()) / this.pixelsPerUnit);
					setProgress(this.minProgress + p, false);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			if (touchRegion.contains((int)event.getX(), (int)event.getY())) {
				touchStarted = true;
				float moveX = event.getX();
				DebugLog.debugPrint(ArcProgressBar.class.getSimpleName(), "onTouchEvent moveX=" + moveX);
				// Moves left of the start are pinned to min; moves past the right end are clamped
				// by setProgress.
				if (moveX < this.halfStroke + getPaddingLeft()) {
					moveX = this.halfStroke + getPaddingLeft();
				}
				int p = (int) ( ( moveX - this.halfStroke - getPaddingLeft()) / this.pixelsPerUnit);
				setProgress(this.minProgress + p, false);
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Compares against the value saved at ACTION_DOWN, so a drag that ends where it began
			// does not send the call with true.
			if (downProgress != progress && progressListener != null) {
				progressListener.onProgressChanged(this.progress, true);
			}
		}
		DebugLog.debugPrint(ArcProgressBar.class.getSimpleName(), "onTouchEvent touchStarted=" + touchStarted + ", event=" + event.toString());
		return true;
	}
}
