/*
 * Image view with a checked/unchecked state that the platform's Checkable contract and
 * drawable-state selectors can see. Changing the state through setChecked or toggle refreshes the
 * drawable state, so selector drawables switch, and redraws the view. While checked, onDraw paints
 * the optional checkedBackground stretched to the full view size.
 */
package com.alnorix.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.alnorix.core.R;

public class CheckedImageView extends AppCompatImageView implements Checkable {

    /**
     * Extra drawable state merged in whenever the view is checked.
     */
    private static final int[] checkedStateSet = {android.R.attr.state_checked};
    private boolean checked = false;
    private Drawable checkedBackground;

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.checkedImageViewAttrs);
        boolean checked = ta.getBoolean(R.styleable.CheckedImageView_checked, false);
        checkedBackground = ta.getDrawable(R.styleable.CheckedImageView_checkedBackground);

        // The field starts false, so this call only refreshes and redraws when the XML sets
        // checked to true.
        setChecked(checked);
        ta.recycle();
    }

    private void drawCheckedBackground(Canvas canvas) {
        if (checkedBackground != null) {
            // Bounds are reset on every draw so the drawable follows the view's current size.
            checkedBackground.setBounds(0, 0, getWidth(), getHeight());
            checkedBackground.draw(canvas);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room to add state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            // This runs after super.onDraw, so the background is painted over the image, not
            // behind it.
            drawCheckedBackground(canvas);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Unchanged values return early, so repeated calls do not refresh or redraw.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            invalidate();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

}
