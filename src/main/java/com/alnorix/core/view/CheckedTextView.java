package com.alnorix.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import com.alnorix.core.R;

/**
 * Text view that holds a checked state, exposes state_checked to its drawables and can flip that
 * state on click.
 */
public class CheckedTextView extends AppCompatTextView implements Checkable {

    private static final int[] checkedStateSet = {android.R.attr.state_checked};
    private boolean checked = false;
    private boolean toggleMode = true;
    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.checkedTextViewAttrs);
        boolean toggleMode = ta.getBoolean(R.styleable.CheckedTextView_toggleMode, true);
        boolean checked = ta.getBoolean(R.styleable.CheckedTextView_checked, false);

        // Toggle mode is set before the checked state, but the listener is still null here, so the
        // XML value never reaches a listener.
        setToggleMode(toggleMode);
        setChecked(checked);
        ta.recycle();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot holds state_checked when merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so click listeners already see the new
        // checked value.
        if (toggleMode) {
            toggle();
        }
        return super.performClick();
    }

    /**
     * Changes the checked state of this button.
     *
     * @param checked The new checked state.
     * @param notify  Whether the listener is told about the change.
     */
    public void setCheckedWithNotify(boolean checked,boolean notify) {

        if (this.checked != checked) {
            this.checked = checked;

            // Unlike setChecked, this path does not invalidate directly; the redraw comes from
            // refreshDrawableState.
            if(notify) {
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(this, checked);
                }
            }
            refreshDrawableState();
        }
    }

    /**
     * Changes the checked state of this button.
     *
     * @param checked The new checked state.
     */
    @Override
    public void setChecked(boolean checked) {

        if (this.checked != checked) {
            this.checked = checked;

            // The listener runs before refreshDrawableState, so drawables still show the old state
            // while it runs.
            if(onCheckedChangeListener != null){
                onCheckedChangeListener.onCheckedChanged(this,checked);
            }
            refreshDrawableState();
        }
    }

    /**
     * Register a callback to be invoked when the checked state of this button
     * changes.
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(
            OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    /**
     * @param toggleMode the toggleMode to set
     */
    public void setToggleMode(boolean toggleMode) {
        this.toggleMode = toggleMode;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * state changed.</p>
     */
    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked state has changed.</p>
         *
         * @param button    The button view whose state has changed
         * @param isChecked The new checked state of checkButton.
         */
        void onCheckedChanged(CheckedTextView button, boolean isChecked);
    }
}
