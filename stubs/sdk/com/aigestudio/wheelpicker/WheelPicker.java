/*
 * Stand-in for the AigeStudio WheelPicker library (com.aigestudio.wheelpicker, not served by any
 * Maven registry): a wheel of items shown with Android's NumberPicker. Only the members the app
 * calls: setData/getData, getCurrentItemPosition/setSelectedItemPosition, the text colours and
 * the item-selected listener.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends NumberPicker {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> data = new ArrayList<>();

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setData(List<?> data) {
        this.data = data != null ? data : new ArrayList<>();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, this.data.size() - 1));
        if (!this.data.isEmpty()) {
            String[] values = new String[this.data.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = String.valueOf(this.data.get(i));
            }
            setDisplayedValues(values);
        }
        setValue(0);
    }

    public List<?> getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    public void setSelectedItemPosition(int position) {
        if (position >= getMinValue() && position <= getMaxValue()) {
            setValue(position);
        }
    }

    /**
     * The animated flag is ignored and the wheel jumps straight to the position, unlike the
     * AigeStudio WheelPicker, which can scroll there smoothly.
     */
    public void setSelectedItemPosition(int position, boolean animated) {
        setSelectedItemPosition(position);
    }

    /**
     * Both colour setters call the same NumberPicker.setTextColor, which exists only from API 29,
     * so the colours do nothing on older devices and the selected item cannot have its own colour.
     * The AigeStudio WheelPicker keeps separate item and selected-item colours on every API level.
     */
    public void setItemTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(color);
        }
    }

    public void setSelectedItemTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(color);
        }
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener(listener == null ? null : (picker, oldVal, newVal) ->
                listener.onItemSelected(this, newVal < data.size() ? data.get(newVal) : null, newVal));
    }
}
