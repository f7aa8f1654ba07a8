/*
 * Shows three wheel pickers, addressed as wheel 1, 2 and 3, together with a confirm button and a
 * cancel button, and reports the user's choices to one listener. The wheels are found and styled
 * in initWheels once the layout has been inflated. Whenever a wheel's selection changes, its text
 * goes to onWheelChanged, and the caller then fills the next wheel through setWheelData. Confirm
 * reads the selected text of every visible wheel and calls onAddressSelected only when none of it
 * is empty. The showAreaPicker flag is read by both the confirm handler and wheel 3's visibility,
 * and it may be set before or after inflation.
 */
package com.melritor.app.kit.widget.wheel;


import com.melritor.app.kit.R;
import app.permission.ThemeAttrUtil;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择省市区控件
 */
public class AddressWheelPickerPanel extends LinearLayout {

    /**
     * Assigned only in initWheels, so these stay null until onFinishInflate has run.
     */
    private WheelPicker provinceWheel, cityWheel, areaWheel;

    /**
     * Defaults to true; it hides wheel 3 and also decides whether confirm needs an area value.
     */
    private boolean showAreaPicker = true;

    /**
     * The child views come from the inflated layout, and they are wired up in onFinishInflate
     * rather than here.
     */
    public AddressWheelPickerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wheel indexes other than 1, 2 and 3 are ignored; a null list becomes empty, and the
     * selection is reset to position 0 so it never points past the new data.
     */
    public void setWheelData(int wheel, List<String> values) {
        // Returns early in the layout editor preview, so design-time rendering does not touch the
        // wheels.
        if (isInEditMode()) return;
        if (values == null) values = new ArrayList<>();
        if (wheel == 1) {
            provinceWheel.setData(values);
            provinceWheel.setSelectedItemPosition(0, false);
        } else if (wheel == 2) {
            cityWheel.setData(values);
            cityWheel.setSelectedItemPosition(0, false);
        } else if (wheel == 3) {
            areaWheel.setData(values);
            areaWheel.setSelectedItemPosition(0, false);
        }
    }

    /**
     * Gets the item at the wheel's current position and turns it into a string; for example, wheel
     * 2 holding ["A","B"] at position 1 gives "B", and an unknown index gives "".
     */
    public CharSequence getSelectedText(int wheel) {
        if (wheel == 1) {
            return String.valueOf(provinceWheel.getData().get(provinceWheel.getCurrentItemPosition()));
        } else if (wheel == 2) {
            return String.valueOf(cityWheel.getData().get(cityWheel.getCurrentItemPosition()));
        } else if (wheel == 3) {
            return String.valueOf(areaWheel.getData().get(areaWheel.getCurrentItemPosition()));
        }
        return "";
    }

    /**
     * The type passed to onWheelChanged is the same 1–3 wheel index that setWheelData and
     * getSelectedText use.
     */
    public interface OnAddressChangeListener {
        void onWheelChanged(int type, CharSequence selectedValue);

        void onAddressSelected(CharSequence province, CharSequence city, CharSequence area);

        void onCancel();
    }

    private OnAddressChangeListener addressListener;

    /**
     * One handler serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_confirm) {
                if (addressListener != null) {
                    CharSequence province, city, area;
                    province = getSelectedText(1);
                    city = getSelectedText(2);
                    // When province or city is empty the confirm tap is dropped and the listener
                    // is not called.
                    if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                        return;
                    }
                    // Area is read only while the area wheel is shown; a hidden area wheel
                    // reports an empty area.
                    area = showAreaPicker ? getSelectedText(3) : "";
                    if (showAreaPicker && TextUtils.isEmpty(area)) {
                        return;
                    }
                    addressListener.onAddressSelected(province, city, area);
                }
            } else if (id == R.id.button_cancel) {
                if (addressListener != null) {
                    addressListener.onCancel();
                }
            }
        }
    };

    /**
     * Must run after the children exist, because each wheel has to be assigned before setWheelData
     * touches it; every wheel starts with an empty list, the theme's primary colour for the
     * selected item and its tertiary colour for the others.
     */
    protected void initWheels() {
        findViewById(R.id.button_confirm).setOnClickListener(clickListener);
        findViewById(R.id.button_cancel).setOnClickListener(clickListener);

        provinceWheel = (WheelPicker) findViewById(R.id.pro_wheel);
        provinceWheel.setSelectedItemTextColor(ThemeAttrUtil.getColor(getContext(), android.R.attr.textColorPrimary));
        provinceWheel.setItemTextColor(ThemeAttrUtil.getColor(getContext(), android.R.attr.textColorTertiary));
        setWheelData(1, null);
        provinceWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (addressListener != null) {
                    addressListener.onWheelChanged(1, String.valueOf(data));
                }
            }
        });

        cityWheel = (WheelPicker) findViewById(R.id.city_wheel);
        cityWheel.setSelectedItemTextColor(ThemeAttrUtil.getColor(getContext(), android.R.attr.textColorPrimary));
        cityWheel.setItemTextColor(ThemeAttrUtil.getColor(getContext(), android.R.attr.textColorTertiary));
        setWheelData(2, null);
        cityWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (addressListener != null) {
                    addressListener.onWheelChanged(2, String.valueOf(data));
                }
            }
        });

        areaWheel = (WheelPicker) findViewById(R.id.area_wheel);
        areaWheel.setSelectedItemTextColor(ThemeAttrUtil.getColor(getContext(), android.R.attr.textColorPrimary));
        areaWheel.setItemTextColor(ThemeAttrUtil.getColor(getContext(), android.R.attr.textColorTertiary));
        setWheelData(3, null);
        areaWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (addressListener != null) {
                    addressListener.onWheelChanged(3, String.valueOf(data));
                }
            }
        });
        // Applies a showAreaPicker value that was set before inflation.
        areaWheel.setVisibility(showAreaPicker ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initWheels();
    }

    public void setOnAddressChangeListener(OnAddressChangeListener l) {
        this.addressListener = l;
    }

    public void setShowAreaPicker(boolean showAreaPicker) {
        this.showAreaPicker = showAreaPicker;
        // Before inflation areaWheel is still null, so only the flag is stored and initWheels
        // applies it later.
        if (areaWheel != null) {
            areaWheel.setVisibility(showAreaPicker ? VISIBLE : GONE);
        }
    }
}
