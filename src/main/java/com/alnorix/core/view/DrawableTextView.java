/*
 * Text view that forces its four compound drawables to one fixed size and can tint them, and that
 * also exposes a checked state to drawable selectors. Drawables from XML or from
 * setCompoundDrawables are stored in the drawables array, then updateDrawables resizes and tints
 * them before handing them to the TextView. Toggling checked refreshes the drawable state, so
 * selector drawables and tint lists pick the new state.
 */
package com.alnorix.core.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import com.alnorix.core.R;

/**
 * A view to show diff drawable in diff state
 *
 */
public class DrawableTextView extends AppCompatTextView implements Checkable {

    private static final int[] checkedStateSet = {android.R.attr.state_checked};
    private boolean checked = false;
    private boolean enableTint = false;
    private ColorStateList tintColor = null;
    private int drawableHeight;
    private int drawableWidth;
    /**
     * Compound drawables in left, top, right, bottom order, always replaced as a group of four.
     */
    private Drawable[] drawables;
    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.drawableTextViewAttrs);
        drawableHeight = ta.getDimensionPixelSize(R.styleable.DrawableTextView_drawableHeight,0);
        drawableWidth = ta.getDimensionPixelSize(R.styleable.DrawableTextView_drawableWidth,0);
        enableTint = ta.getBoolean(R.styleable.DrawableTextView_enableTint,false);
        tintColor = ta.getColorStateList(R.styleable.DrawableTextView_tintColor);

        // Drawables declared in XML are already set on the TextView at this point, so they are
        // read back and sized by updateDrawables.
        drawables = super.getCompoundDrawables();
        updateDrawables();

        // Checked is applied after the drawables are in place, so the state refresh reaches them.
        boolean checked = ta.getBoolean(R.styleable.DrawableTextView_checked, false);
        setChecked(checked);
        ta.recycle();
    }

    private void updateDrawables(){
        // Both sizes must be positive; otherwise the drawables are passed on unchanged at their
        // own bounds. With width 24 and height 16, each drawable gets bounds (0,0,24,16).
        if(drawableHeight>0 && drawableWidth>0) {
            Rect bound = new Rect(0,0,drawableWidth,drawableHeight);
            // Without a tintColor attribute, the text colors are used as the tint.
            ColorStateList colors = tintColor != null ? tintColor : getTextColors();
            for (int i = 0; i < 4; i++) {

                if(drawables[i] != null) {
                    drawables[i].setBounds(bound);

                    if(enableTint){
                        if(colors !=null) {
                            Drawable wrapDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawables[i]);
                            androidx.core.graphics.drawable.DrawableCompat.setTintList(wrapDrawable, colors);
                            androidx.core.graphics.drawable.DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_IN);
                            // The wrapper replaces the entry, so the tinted drawable is what
                            // reaches the TextView.
                            drawables[i] = wrapDrawable;
                        }
                    }
                }
            }
        }
        // Calls the superclass directly, because the override of setCompoundDrawables would call
        // back into this method.
        super.setCompoundDrawables(drawables[0],drawables[1],drawables[2],drawables[3]);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public void setChecked(boolean checked) {

        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,Drawable bottom){
        // This override may run from the TextView constructor, before this class has set its
        // fields, so the array is created on demand.
        if(drawables == null){
            drawables = new Drawable[4];
        }
        drawables[0] = left;
        drawables[1] = top;
        drawables[2] = right;
        drawables[3] = bottom;
        updateDrawables();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

}
