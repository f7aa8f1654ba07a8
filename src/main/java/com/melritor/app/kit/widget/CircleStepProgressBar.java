/*
 * Draws a vertical step indicator: a dashed track line running from the first step's center to the
 * last, and a solid progress line over it that grows by one step spacing per unit of progress
 * above 1. onMeasure sizes the view from the step count, radius and gap between steps, and onDraw
 * uses the same numbers, so both must agree. The constructor reads styled attributes through the
 * public setters, which store values and trigger a redraw and, for the count, a new layout.
 */
package com.melritor.app.kit.widget;

import app.util.DensityUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melritor.app.kit.R;

/**
 * 圆形步行进度条
 */
public class CircleStepProgressBar extends View {
    /**
     * Step position as a float, where 1.0 is the first step, so the progress line stays empty
     * until progress goes past 1.
     */
    private float progress = 0;
    private int stepCount = 0;
    private int stepLength = 0;
    private int radius = 0;

    private Paint progressPaint;
    private Paint trackPaint;

    public CircleStepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Paints must exist before the setters below run, since the color and stroke setters write
        // straight into them.
        initPaints();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleStepProgressBar);
        // Radius and gap are set before setProgressAndCount so the layout it requests measures
        // with them.
        setProgressStepLength(a.getDimensionPixelSize(R.styleable.CircleStepProgressBar_stepProgressStepLength, 0));
        setProgressRadius(a.getDimensionPixelSize(R.styleable.CircleStepProgressBar_stepProgressRadius, 0));

        setProgressAndCount(a.getFloat(R.styleable.CircleStepProgressBar_stepProgress, 0),
                a.getInt(R.styleable.CircleStepProgressBar_stepProgressCount, 0));
        // -1 marks an absent attribute; since -1 is also opaque white, a white value here keeps
        // the default color.
        int track_color = a.getColor(R.styleable.CircleStepProgressBar_stepProgressColor, -1);
        if (track_color != -1) {
            setProgressColor(track_color);
        }
        int progress_color = a.getColor(R.styleable.CircleStepProgressBar_stepSecondProgressColor, -1);
        if (progress_color != -1) {
            setSecondProgressColor(progress_color);
        }

        int stroke_width = a.getDimensionPixelSize(R.styleable.CircleStepProgressBar_progressStrokeSize, -1);
        if (stroke_width != -1) {
            setStrokeWidth(stroke_width);
        }
        a.recycle();
    }

    protected void initPaints() {
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#989898"));
        trackPaint.setDither(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        // Dashed track: 4dp drawn, 4dp gap. No stroke width is set here, so both lines use the
        // Paint default until setStrokeWidth is called.
        trackPaint.setPathEffect(new DashPathEffect(new float[]{DensityUtil.dip2px(getContext(), 4), DensityUtil.dip2px(getContext(), 4)}, 0));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#64C8AB"));
        progressPaint.setDither(true);

    }

    public void setProgressAndCount(float progress, int count) {
        this.progress = progress;
        this.stepCount = count;
        requestLayout();
        invalidate();
    }

    /**
     * Returns a new two-element array holding 0 and 0 whatever the view's state.
     */
    public int[] getCurrentProgressCenter() {
        int[] point = new int[2];
        point[0] = 0;
        point[1] = 0;
        return point;
    }

    /**
     * 获取行走进度
     */
    public int getProgress() {
        // Rounds half up for non-negative values, e.g. 2.5 gives 3 and 2.4 gives 2.
        return (int) (progress + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A count of one passes this check but draws nothing, since the lines need at least two
        // steps.
        if (stepCount <= 0) return;
        if (stepCount > 1) {
            // Worked example: 3 steps, radius 10, gap 20 and no padding give a measured height of
            // 100, so the track runs from y=10 to y=90, the centers of the first and last step.
            int line_length = getHeight() - radius * 2 - getPaddingBottom() - getPaddingTop();
            float line_x = getPaddingLeft() + radius;
            float line_y = getPaddingTop() + radius;
            canvas.save();
            canvas.drawLine(line_x, line_y, line_x, line_y + line_length, trackPaint);
            if(progress>1.0f){
                // Each unit of progress advances 2*radius+stepLength; with the numbers above,
                // progress 2 draws from y=10 to y=50, the second step's center, and progress 3
                // reaches y=90.
                canvas.drawLine(line_x, line_y, line_x, line_y + (progress-1)*(2*radius+stepLength), progressPaint);
            }
            canvas.restore();
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (stepCount <= 0) return;
        // Each step takes 2*radius and each of the stepCount-1 gaps takes stepLength; the width
        // fits one circle. With no steps the size from super is kept.
        int height = getPaddingTop() + stepLength * (stepCount - 1) + radius * 2 * stepCount + getPaddingBottom();
        int width = getPaddingLeft() + getPaddingRight() + radius * 2;
        setMeasuredDimension(width, height);
    }

    /**
     * 设置当前步数
     */
    public void setProgress(float progress) {
        // Only redraws, because the measured size does not depend on progress.
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * 设置已走步数线的颜色
     */
    public void setProgressColor(int progressColor) {
        this.progressPaint.setColor(progressColor);
    }

    /**
     * 设置总步数
     */
    public void setProgressCount(int progressCount) {
        if (this.stepCount != progressCount) {
            this.stepCount = progressCount;
            requestLayout();
            invalidate();
        }
    }

    /**
     * 设置半径
     */
    public void setProgressRadius(int progressRadius) {
        // Only invalidates, so the size from onMeasure changes only when a layout is requested
        // elsewhere, for example by setProgressCount or setProgressAndCount; setProgressStepLength
        // behaves the same.
        if (this.radius != progressRadius) {
            this.radius = progressRadius;
            invalidate();
        }
    }

    /**
     * 设置中间空白线的长度
     */
    public void setProgressStepLength(int progressStepLength) {
        if (this.stepLength != progressStepLength) {
            this.stepLength = progressStepLength;
            invalidate();
        }
    }

    /**
     * 设置步数线的颜色
     */
    public void setSecondProgressColor(int secondProgressColor) {
        this.trackPaint.setColor(secondProgressColor);
    }

    public void setStrokeWidth(float strokeWidth) {
        // Both lines share one width.
        this.progressPaint.setStrokeWidth(strokeWidth);
        this.trackPaint.setStrokeWidth(strokeWidth);
    }

}
